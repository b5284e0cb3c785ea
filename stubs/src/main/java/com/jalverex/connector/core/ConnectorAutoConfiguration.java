// Stand-in for the connector core.
package com.jalverex.connector.core;

import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.messaging.SubscribableChannel;

import tools.jackson.databind.json.JsonMapper;

@AutoConfiguration
@EnableConfigurationProperties(ConnectorProperties.class)
public class ConnectorAutoConfiguration {

  @Bean
  public MicroIntegrationTopology microIntegrationTopology() {
    return new MicroIntegrationTopology();
  }

  @Bean
  public MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry(JsonMapper jsonMapper) {
    return new MimeTypeObjectMapperRegistry(jsonMapper);
  }

  // Runs once the bindings have started, when their properties hold their binding names
  @Bean
  public ApplicationRunner workflows(ConnectorProperties connectorProperties, ApplicationContext context) {
    return args -> connectorProperties.getWorkflows().keySet().forEach(id -> context
        .getBean("input-" + id, SubscribableChannel.class)
        .subscribe(new Workflow(id, context)));
  }
}
