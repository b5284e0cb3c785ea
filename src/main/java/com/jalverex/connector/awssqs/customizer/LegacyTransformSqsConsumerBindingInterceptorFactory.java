/*
 * Supplies a post-receive interceptor for SQS consumer bindings whose workflow has its transform
 * disabled, turning each SQS message into a Solace-style message. The interceptor builds a new
 * message: it drops SQS headers that cannot be serialized, copies the content type into
 * solace_httpContentType, parses string-valued Solace headers into their expected types, turns a
 * solace_replyTo string into a destination, and maps the payload through
 * LegacyTransformTypeMappingUtils. Bindings of other binder types, or with transform enabled, get
 * no interceptor. The factory reports the largest possible order value.
 */
package com.jalverex.connector.awssqs.customizer;

import com.jalverex.connector.awssqs.util.HeaderMapperUtil;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.jcsmp.LegacyTransformTypeMappingUtils;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;

import java.util.Map;
import java.util.Set;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.messaging.support.MessageHeaderAccessor;

public class LegacyTransformSqsConsumerBindingInterceptorFactory
    implements ConsumerBindingMessageInterceptorFactory {

  private final ConnectorProperties connectorProperties;
  private final MicroIntegrationTopology topology;

  /**
   * Headers that are removed from consumed messages, because their values cannot be serialized.
   */
  public static final Set<String> unserializableSQSProperties = Set.of(
      "Sqs_VisibilityTimeout",
      "Sqs_SourceData",
      "Sqs_QueueAttributes"
  );

  // Expected types of Solace headers; String values are parsed into these types
  private static final Map<String, Class<?>> SOLACE_HEADER_TYPES = Map.ofEntries(
      Map.entry("solace_deliveryCount", Integer.class),
      Map.entry("solace_discardIndication", Boolean.class),
      Map.entry("solace_dmqEligible", Boolean.class),
      Map.entry("solace_expiration", Long.class),
      Map.entry("solace_isReply", Boolean.class),
      Map.entry("solace_priority", Integer.class),
      Map.entry("solace_receiveTimestamp", Long.class),
      Map.entry("solace_redelivered", Boolean.class),
      Map.entry("solace_senderTimestamp", Long.class),
      Map.entry("solace_sequenceNumber", Long.class),
      Map.entry("solace_timeToLive", Long.class)
  );

  public LegacyTransformSqsConsumerBindingInterceptorFactory(ConnectorProperties connectorProperties,
      MicroIntegrationTopology topology) {
    this.connectorProperties = connectorProperties;
    this.topology = topology;
  }

  @Override
  public ConsumerBindingMessageInterceptor createIfNecessary(
      String binderType,
      ConsumerProperties consumerProperties
  ) {
    if (!"sqs".equals(binderType)) {
      return null;
    }
    // The check is inverted: legacy mapping applies only when the workflow's own transform is
    // turned off, which is the opposite of the producer factory's flag.
    if (!isLegacyTransformEnabled(consumerProperties.getBindingName())) {
      return null;
    }
    return new Interceptor();
  }

  @Override
  public int getOrder() {
    return Integer.MAX_VALUE;
  }

  private boolean isLegacyTransformEnabled(String bindingName) {
    // The binding name leads to a workflow id through the topology, and that id is the key into
    // the configured workflows map.
    String workflowId = topology.binding(bindingName).workflowId();
    WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
    return !workflowProperties.getTransform().isEnabled();
  }

  private static class Interceptor implements ConsumerBindingMessageInterceptor {
    @Override
    public Message<?> after(Message<?> message) {
      // Changes go into an accessor built from the headers, and a new GenericMessage is built from
      // it at the end, so the received message is not edited in place.
      MessageHeaderAccessor headerAccessor = MessageHeaderAccessor.fromMessageHeaders(message.getHeaders());
      mapHeaders(headerAccessor);
      Object newPayload = LegacyTransformTypeMappingUtils.mapToSolace(message.getPayload());
      return new GenericMessage<>(newPayload, headerAccessor.getMessageHeaders());
    }

    /**
     * solace_replyTo is read before any other change and rewritten last, so the parsing loop never
     * sees it and the final value is the converted destination.
     */
    private void mapHeaders(MessageHeaderAccessor headerAccessor) {
      // Retain this header as a String for reply logic
      Object replyTo = headerAccessor.getHeader("solace_replyTo");

      // Remove SQS properties that cannot be serialized.
      unserializableSQSProperties.forEach(headerAccessor::removeHeader);

      // Copy the contentType header to the HTTP content type header
      Object contentType = headerAccessor.getHeader(MessageHeaders.CONTENT_TYPE);
      // A solace_httpContentType already on the message is kept; otherwise the content type's
      // string form is copied, for example a MimeType of application/json becomes
      // "application/json".
      if (contentType != null && headerAccessor.getHeader("solace_httpContentType") == null) {
        headerAccessor.setHeader("solace_httpContentType", contentType.toString());
      }

      for (Map.Entry<String, Class<?>> header : SOLACE_HEADER_TYPES.entrySet()) {
        String headerKey = header.getKey();
        Object value = headerAccessor.getHeader(headerKey);
        Class<?> headerType = header.getValue();
        // Only String values that are not already of the expected type are converted; for example
        // a solace_priority of "4" becomes Integer 4, while a value already of the expected type
        // or not a String is left as is.
        if (value != null && !headerType.isInstance(value) && value instanceof String) {
          if (Long.class.isAssignableFrom(headerType)) {
            // A string that is not a valid number makes parseLong or parseInt throw
            // NumberFormatException, which propagates out of after.
            headerAccessor.setHeader(headerKey, Long.parseLong(value.toString()));
          } else if (Integer.class.isAssignableFrom(headerType)) {
            headerAccessor.setHeader(headerKey, Integer.parseInt(value.toString()));
          } else if (Boolean.class.isAssignableFrom(headerType)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
            // become false.
            headerAccessor.setHeader(headerKey, Boolean.parseBoolean(value.toString()));
          }
        }
      }

      if (replyTo != null) {
        headerAccessor.setHeader(
            "solace_replyTo",
            HeaderMapperUtil.getDestinationFromString(replyTo.toString()));
      }
    }
  }
}
