/*
 * Checks that turning on the transform for a workflow switches off the SQS customizers for it. The
 * consumer interceptor factory then gives no interceptor, and the producer interceptor passes the
 * message through untouched. The factories are built by hand with a plain JsonMapper, without a
 * Spring context.
 */
package com.jalverex.connector.awssqs.customizer;

import static org.assertj.core.api.Assertions.assertThat;

import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

import tools.jackson.databind.json.JsonMapper;

class TransformEnabledTest {

  @Test
  void leavesMessagesToTheTransform() {
    ConnectorProperties connectorProperties = new ConnectorProperties();
    WorkflowProperties workflow = new WorkflowProperties();
    workflow.getTransform().setEnabled(true);
    connectorProperties.getWorkflows().put("0", workflow);
    MicroIntegrationTopology topology = new MicroIntegrationTopology();
    ConsumerProperties consumerProperties = new ConsumerProperties();
    // MicroIntegrationTopology takes the text after the last hyphen as the workflow id, so input-0
    // and output-0 both resolve to workflow 0, the one whose transform is enabled.
    consumerProperties.populateBindingName("input-0");
    ProducerProperties producerProperties = new ProducerProperties();
    producerProperties.populateBindingName("output-0");
    // mapsSolaceMessagesToSqs shows solace_dropped being removed by the mapping, so getting back
    // the very same instance shows no mapping ran.
    Message<?> message = MessageBuilder.withPayload("hello").setHeader("solace_dropped", "x").build();

    assertThat(new LegacyTransformSqsConsumerBindingInterceptorFactory(connectorProperties, topology)
        .createIfNecessary("sqs", consumerProperties)).isNull();
    assertThat(new SqsProducerBindingInterceptorFactory(
        new MimeTypeObjectMapperRegistry(new JsonMapper()), connectorProperties, topology)
        .createIfNecessary("sqs", producerProperties).before(message)).isSameAs(message);
  }
}
