/*
 * Describes what an SQS producer binding supports: acknowledgments arrive asynchronously through a
 * callback header, and payloads are narrowed to strings except binary payloads, which are kept as
 * they are. The factory answers only for the "sqs" binder type and builds a small immutable
 * capabilities object per binding.
 */
package com.jalverex.connector.awssqs.customizer;

import com.jalverex.connector.core.io.provider.PayloadDataType;
import com.jalverex.connector.core.io.provider.PayloadDataTypePolicy;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.ProducerProperties;

public class SqsProducerBindingCapabilitiesFactory
    implements ProducerBindingCapabilitiesFactory {

  @Override
  public String getBinderType() {
    return "sqs";
  }

  @Override
  public ProducerBindingCapabilities create(ProducerProperties properties) {
    // A new capabilities object is built for each call, carrying the binding's name and a fixed
    // acknowledgment mode.
    return new JmsProducerBindingCapabilities(
        properties.getBindingName(),
        ProducerBindingCapabilities.ProducerAckMode.ASYNC_BY_CALLBACK_HEADER
    );
  }

  private static final class JmsProducerBindingCapabilities implements ProducerBindingCapabilities {

    private final String bindingName;
    private final ProducerAckMode ackMode;

    private JmsProducerBindingCapabilities(String bindingName, ProducerAckMode ackMode) {
      this.bindingName = bindingName;
      this.ackMode = ackMode;
    }

    @Override
    public String getBindingName() {
      return bindingName;
    }

    @Override
    public ProducerAckMode getAcknowledgmentMode() {
      return ackMode;
    }

    @Override
    public PayloadDataTypePolicy payloadDataTypePolicy() {
      // A new policy is built on each call; every payload type is narrowed to STRING apart from
      // BINARY, which is kept.
      return PayloadDataTypePolicy.narrowAllTo(PayloadDataType.STRING)
          .keep(PayloadDataType.BINARY)
          .build();
    }
  }
}
