/*
 * Gives each consumer binding of the binder type sqs a capabilities object. That object holds the
 * binding's name and the client acknowledgment mode, in which the ack callback travels in a
 * message header. A caller picks this factory by comparing getBinderType with a binding's binder.
 * It then calls create with that binding's consumer properties, and each call returns a new
 * immutable instance.
 */
package com.jalverex.connector.awssqs.customizer;

import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.ConsumerProperties;

public class SqsConsumerBindingCapabilitiesFactory
    implements ConsumerBindingCapabilitiesFactory {

  @Override
  public String getBinderType() {
    return "sqs";
  }

  @Override
  public ConsumerBindingCapabilities create(ConsumerProperties properties) {
    // SQS messages keep their acknowledgment callback in their headers
    return new SqsConsumerBindingCapabilities(
        properties.getBindingName(),
        ConsumerBindingCapabilities.ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER
    );
  }

  private static final class SqsConsumerBindingCapabilities implements ConsumerBindingCapabilities {

    private final String bindingName;
    private final ConsumerAckMode ackMode;

    private SqsConsumerBindingCapabilities(String bindingName, ConsumerAckMode ackMode) {
      this.bindingName = bindingName;
      this.ackMode = ackMode;
    }

    @Override
    public String getBindingName() {
      return bindingName;
    }

    @Override
    public ConsumerAckMode getAcknowledgmentMode() {
      return ackMode;
    }
  }
}
