// Stand-in for the connector core: carries one workflow's messages from binding input-N to output-N.
package com.jalverex.connector.core;

import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities.ConsumerAckMode;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.core.io.provider.PayloadDataType;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilities.ProducerAckMode;
import com.jalverex.connector.core.io.provider.ProducerBindingCapabilitiesFactory;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.cloud.stream.config.BindingServiceProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.integration.StaticMessageHeaderAccessor;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.util.MimeTypeUtils;

import tools.jackson.databind.ObjectMapper;

public class Workflow implements MessageHandler {

  private final boolean clientAck;
  private final List<ConsumerBindingMessageInterceptor> consumerInterceptors;
  private final @Nullable ProducerBindingCapabilities producerCapabilities;
  private final List<ProducerBindingMessageInterceptor> producerInterceptors;
  private final MessageChannel output;
  private final ObjectMapper objectMapper;

  public Workflow(String id, ApplicationContext context) {
    BindingServiceProperties bindings = context.getBean(BindingServiceProperties.class);
    String inputBinder = bindings.getBinder("input-" + id);
    String outputBinder = bindings.getBinder("output-" + id);
    ConsumerProperties consumerProperties = bindings.getConsumerProperties("input-" + id);
    ProducerProperties producerProperties = bindings.getProducerProperties("output-" + id);
    clientAck = context.getBeanProvider(ConsumerBindingCapabilitiesFactory.class).stream()
        .filter(factory -> factory.getBinderType().equals(inputBinder))
        .anyMatch(factory -> factory.create(consumerProperties).getAcknowledgmentMode()
            == ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER);
    consumerInterceptors = interceptors(context, ConsumerBindingMessageInterceptorFactory.class,
        factory -> factory.createIfNecessary(inputBinder, consumerProperties));
    producerCapabilities = context.getBeanProvider(ProducerBindingCapabilitiesFactory.class).stream()
        .filter(factory -> factory.getBinderType().equals(outputBinder))
        .map(factory -> factory.create(producerProperties))
        .findFirst().orElse(null);
    producerInterceptors = interceptors(context, ProducerBindingMessageInterceptorFactory.class,
        factory -> factory.createIfNecessary(outputBinder, producerProperties));
    output = context.getBean("output-" + id, MessageChannel.class);
    objectMapper = context.getBean(MimeTypeObjectMapperRegistry.class)
        .getTargetObjectMapper(MimeTypeUtils.APPLICATION_JSON);
  }

  @Override
  public void handleMessage(Message<?> message) {
    AcknowledgmentCallback ackCallback = StaticMessageHeaderAccessor.getAcknowledgmentCallback(message);
    if (ackCallback != null && clientAck) {
      ackCallback.noAutoAck();
    }
    for (ConsumerBindingMessageInterceptor interceptor : consumerInterceptors) {
      message = interceptor.after(message);
    }
    PublishAcknowledgment publishAck = new PublishAcknowledgment(ackCallback);
    boolean asyncPublishAck = producerCapabilities != null
        && producerCapabilities.getAcknowledgmentMode() == ProducerAckMode.ASYNC_BY_CALLBACK_HEADER;
    MessageBuilder<?> builder = MessageBuilder.withPayload(narrow(message.getPayload()))
        .copyHeaders(message.getHeaders());
    if (asyncPublishAck) {
      builder.setHeader("solace_connector_scst_publishAcknowledgmentCallback", publishAck);
    }
    message = builder.build();
    for (ProducerBindingMessageInterceptor interceptor : producerInterceptors) {
      message = interceptor.before(message);
    }
    boolean sent = false;
    Exception error = null;
    try {
      sent = output.send(message);
    } catch (Exception ex) {
      error = ex;
    }
    for (ProducerBindingMessageInterceptor interceptor : producerInterceptors) {
      interceptor.after(message, sent, error);
    }
    if (!asyncPublishAck) {
      if (error == null) {
        publishAck.onPublishSuccess();
      } else {
        publishAck.onPublishFailure(error);
      }
    }
  }

  private static <F extends Ordered, I> List<I> interceptors(ApplicationContext context, Class<F> factoryType,
      Function<F, @Nullable I> create) {
    return context.getBeanProvider(factoryType).orderedStream().map(create).filter(Objects::nonNull).toList();
  }

  // A payload that the output binding sends as text, and that is not text yet, is written as JSON
  private Object narrow(Object payload) {
    PayloadDataType type = payload instanceof byte[] ? PayloadDataType.BINARY : PayloadDataType.STRING;
    if (producerCapabilities == null || payload instanceof String
        || producerCapabilities.payloadDataTypePolicy().narrow(type) != PayloadDataType.STRING) {
      return payload;
    }
    return objectMapper.writeValueAsString(payload);
  }

  private record PublishAcknowledgment(@Nullable AcknowledgmentCallback ackCallback)
      implements PublishAcknowledgmentCallback {

    @Override
    public void onPublishSuccess() {
      acknowledge(AcknowledgmentCallback.Status.ACCEPT);
    }

    @Override
    public void onPublishFailure(Exception ex) {
      acknowledge(AcknowledgmentCallback.Status.REQUEUE);
    }

    private void acknowledge(AcknowledgmentCallback.Status status) {
      if (ackCallback != null) {
        ackCallback.acknowledge(status);
      }
    }
  }
}
