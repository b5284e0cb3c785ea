/*
 * Starts the SQS connector as a Spring Boot application and registers its four SQS-specific
 * factory beans: one for consumer and one for producer binding capabilities, and one each for
 * consumer and producer message interceptors. Component scanning is limited to the configuration
 * package, so other classes under this package are wired only through the bean methods here. The
 * legacy message transform is switched on for the whole application by annotation, and the
 * interceptor factories then decide per binding whether their mapping applies.
 */
package com.jalverex.connector.awssqs;

import com.jalverex.connector.awssqs.customizer.LegacyTransformSqsConsumerBindingInterceptorFactory;
import com.jalverex.connector.awssqs.customizer.SqsConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.awssqs.customizer.SqsProducerBindingCapabilitiesFactory;
import com.jalverex.connector.awssqs.customizer.SqsProducerBindingInterceptorFactory;
import com.jalverex.connector.core.capability.EnableLegacyMessageTransform;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;
import com.jalverex.connector.core.validation.StartupUtil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan("com.jalverex.connector.awssqs.configuration")
@EnableLegacyMessageTransform
public class SQSConnector {
  public static void main(String[] args) {
    // The banner is set before the context starts so that it is printed during startup.
    StartupUtil.setBanner(SQSConnector.class);
    SpringApplication.run(SQSConnector.class, args);
  }

  @Bean
  public SqsConsumerBindingCapabilitiesFactory sqsConsumerBindingCapabilitiesFactory() {
    return new SqsConsumerBindingCapabilitiesFactory();
  }

  @Bean
  public SqsProducerBindingCapabilitiesFactory sqsProducerBindingCapabilitiesFactory() {
    return new SqsProducerBindingCapabilitiesFactory();
  }

  /**
   * Both injected objects are needed to look up a binding's workflow and check its transform flag
   * when a consumer interceptor is requested.
   */
  @Bean
  public LegacyTransformSqsConsumerBindingInterceptorFactory
  legacyTransformSqsConsumerBindingInterceptorFactory(
      ConnectorProperties connectorProperties,
      MicroIntegrationTopology topology) {
    return new LegacyTransformSqsConsumerBindingInterceptorFactory(
        connectorProperties, topology
    );
  }

  /**
   * The registry is only used in the factory's constructor to obtain the JSON object mapper for
   * user-property serialization.
   */
  @Bean
  public SqsProducerBindingInterceptorFactory sqsProducerBindingInterceptorFactory(
      MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry,
      ConnectorProperties connectorProperties,
      MicroIntegrationTopology topology) {
    return new SqsProducerBindingInterceptorFactory(
        mimeTypeObjectMapperRegistry, connectorProperties, topology);
  }
}
