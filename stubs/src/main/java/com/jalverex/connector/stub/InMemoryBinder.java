// Stand-in for the Solace and SQS binders: each destination is an in-memory channel.
package com.jalverex.connector.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.cloud.stream.binder.Binder;
import org.springframework.cloud.stream.binder.Binding;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.SubscribableChannel;

public class InMemoryBinder implements Binder<MessageChannel, ConsumerProperties, ProducerProperties> {

  private static final Map<String, SubscribableChannel> DESTINATIONS = new ConcurrentHashMap<>();

  // A send to a destination that nothing consumes fails, as a publish to a missing queue would
  public static SubscribableChannel destination(String name) {
    return DESTINATIONS.computeIfAbsent(name, key -> new DirectChannel());
  }

  @Override
  public Binding<MessageChannel> bindConsumer(String name, String group, MessageChannel inboundBindTarget,
      ConsumerProperties consumerProperties) {
    return forward(destination(name), inboundBindTarget::send);
  }

  @Override
  public Binding<MessageChannel> bindProducer(String name, MessageChannel outboundBindTarget,
      ProducerProperties producerProperties) {
    return forward((SubscribableChannel) outboundBindTarget, destination(name)::send);
  }

  private static Binding<MessageChannel> forward(SubscribableChannel from, MessageHandler to) {
    from.subscribe(to);
    return () -> from.unsubscribe(to);
  }
}
