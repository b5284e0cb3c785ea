/*
 * Starts the whole Spring context and pushes messages through the in-memory destinations. Each
 * test sends into an input destination, collects what reaches an output destination, and checks
 * payload, headers and the acknowledgment calls. InMemoryBinder backs each destination with a
 * DirectChannel, so a send runs on the calling thread, and received and acks are filled by the
 * time send returns.
 */
package com.jalverex.connector.awssqs;

import static org.assertj.core.api.Assertions.assertThat;

import com.jalverex.connector.awssqs.customizer.LegacyTransformSqsConsumerBindingInterceptorFactory;
import com.jalverex.connector.awssqs.customizer.SqsConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.awssqs.customizer.SqsProducerBindingCapabilitiesFactory;
import com.jalverex.connector.awssqs.customizer.SqsProducerBindingInterceptorFactory;
import com.jalverex.connector.stub.InMemoryBinder;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.Queue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;

@SpringBootTest
class SQSConnectorTest {

  @Autowired
  private ApplicationContext context;

  /**
   * A new list for each test, since JUnit Jupiter creates one test instance per method by default.
   */
  private final List<Message<?>> received = new ArrayList<>();
  private final MessageHandler receiver = received::add;
  private final List<Object> acks = new ArrayList<>();

  /**
   * InMemoryBinder keeps destinations in a static map for the whole JVM, so a receiver left
   * subscribed would outlive its test. DirectChannel round-robins between subscribers, so a stale
   * one could take a later test's message or let the send in requeuesWhenThePublishFails succeed.
   */
  @AfterEach
  void unsubscribe() {
    InMemoryBinder.destination("solace-out").unsubscribe(receiver);
    InMemoryBinder.destination("sqs-out").unsubscribe(receiver);
  }

  @Test
  void startsWithTheFourFactories() {
    for (Class<?> factory : List.of(SqsConsumerBindingCapabilitiesFactory.class,
        SqsProducerBindingCapabilitiesFactory.class,
        LegacyTransformSqsConsumerBindingInterceptorFactory.class,
        SqsProducerBindingInterceptorFactory.class)) {
      assertThat(context.getBeanNamesForType(factory)).hasSize(1);
    }
  }

  @Test
  void mapsSqsMessagesToSolace() {
    InMemoryBinder.destination("solace-out").subscribe(receiver);
    send("sqs-in", MessageBuilder.withPayload("hello")
        .setHeader("Sqs_SourceData", new Object())
        .setHeader("Sqs_VisibilityTimeout", new Object())
        .setHeader("Sqs_QueueAttributes", new Object())
        .setHeader("contentType", "text/plain")
        .setHeader("solace_priority", "7")
        .setHeader("solace_redelivered", "true")
        .setHeader("solace_replyTo", "QUEUE:replies"));

    Map<String, Object> headers = received.get(0).getHeaders();
    assertThat(headers).doesNotContainKeys("Sqs_SourceData", "Sqs_VisibilityTimeout", "Sqs_QueueAttributes")
        .containsEntry("solace_httpContentType", "text/plain")
        .containsEntry("solace_priority", 7)
        .containsEntry("solace_redelivered", true);
    assertThat(((Queue) headers.get("solace_replyTo")).getName()).isEqualTo("replies");
    // containsExactly also checks order: noAutoAck must come before ACCEPT, matching the client
    // acknowledgment mode that SqsConsumerBindingCapabilitiesFactory reports.
    assertThat(acks).containsExactly("noAutoAck", AcknowledgmentCallback.Status.ACCEPT);
  }

  @Test
  void mapsSolaceMessagesToSqs() {
    InMemoryBinder.destination("sqs-out").subscribe(receiver);
    send("solace-in", MessageBuilder.withPayload(Map.of("order", 1))
        .setHeader("solace_replyTo", JCSMPFactory.onlyInstance().createQueue("replies"))
        .setHeader("scst_targetDestination", "orders")
        .setHeader("custom", "value")
        .setHeader("bytes", new byte[] {1, 2, 3})
        .setHeader("solace_dropped", "x"));

    Message<?> message = received.get(0);
    assertThat(message.getPayload()).isEqualTo("{\"order\":1}");
    assertThat(message.getHeaders()).doesNotContainKey("solace_dropped")
        .containsEntry("solace_replyTo", "QUEUE:replies")
        .containsEntry("aws_queue", "orders");
    // The byte array {1, 2, 3} is expected in Base64: its 24 bits split into 000000 010000 001000
    // 000011, which encode as A, Q, I, D.
    assertThat(message.getHeaders().get("solace_user_properties", String.class))
        .contains("\"custom\":\"value\"", "\"bytes\":\"AQID\"");
    // Here no noAutoAck call is expected, only the ACCEPT after the publish.
    assertThat(acks).containsExactly(AcknowledgmentCallback.Status.ACCEPT);
  }

  @Test
  void requeuesWhenThePublishFails() {
    // Nothing subscribes to sqs-out in this test, so the DirectChannel behind it has no
    // subscriber, the publish fails, and the message must be requeued.
    send("solace-in", MessageBuilder.withPayload("hello"));

    assertThat(acks).containsExactly(AcknowledgmentCallback.Status.REQUEUE);
  }

  private void send(String destination, MessageBuilder<?> message) {
    // Records each callback event in call order; acknowledgmentCallback is the header that
    // StaticMessageHeaderAccessor reads the callback from.
    AcknowledgmentCallback callback = new AcknowledgmentCallback() {
      @Override
      public void acknowledge(Status status) {
        acks.add(status);
      }

      @Override
      public void noAutoAck() {
        acks.add("noAutoAck");
      }
    };
    InMemoryBinder.destination(destination).send(message.setHeader("acknowledgmentCallback", callback).build());
  }
}
