/*
 * Supplies an interceptor for every SQS producer binding that reshapes outgoing messages and
 * reports publish results. Before sending, if the binding's workflow has transform disabled, the
 * headers are replaced by a mapped set: a fixed keep list is copied, solace_replyTo and the
 * replication group id become strings, scst_targetDestination becomes aws_queue, and every header
 * not prefixed "solace_" is folded into one JSON string under solace_user_properties. With
 * transform enabled the message passes unchanged. After sending, any callback found in the
 * publish-acknowledgment header is told of success or failure. The factory reports the smallest
 * possible order value.
 */
package com.jalverex.connector.awssqs.customizer;

import com.jalverex.connector.awssqs.util.HeaderMapperUtil;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ProducerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.io.outbound.PublishAcknowledgmentCallback;
import com.jalverex.connector.core.properties.ConnectorProperties;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.topology.MicroIntegrationTopology;
import com.jalverex.connector.core.transform.platform.serialization.MimeTypeObjectMapperRegistry;
import com.solacesystems.jcsmp.Destination;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.util.Strings;
import org.jspecify.annotations.Nullable;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.util.MimeTypeUtils;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.node.ObjectNode;

public class SqsProducerBindingInterceptorFactory implements ProducerBindingMessageInterceptorFactory {

  private final ObjectMapper objectMapper;
  private final ConnectorProperties connectorProperties;
  private final MicroIntegrationTopology topology;

  public static final String SOLACE_HEADER_PREFIX = "solace_";

  /**
   * Headers that are copied unchanged to the outbound message.
   */
  public static final Set<String> PROPERTIES_TO_KEEP = Set.of(
      // Solace built-in headers
      "solace_correlationId",
      "solace_expiration",
      "solace_applicationMessageId",
      "solace_replyTo",
      "solace_replicationGroupMessageId",

      // SQS
      "aws_queue",
      "sqs_groupId",
      "sqs_deduplicationId",

      // User properties
      "solace_user_properties",

      "solace_connector_scst_publishAcknowledgmentCallback"
  );

  public SqsProducerBindingInterceptorFactory(
      MimeTypeObjectMapperRegistry mimeTypeObjectMapperRegistry,
      ConnectorProperties connectorProperties,
      MicroIntegrationTopology topology) {
    // The JSON mapper is fetched once here and shared by every interceptor this factory creates;
    // it is used only to build the user-properties object.
    objectMapper = mimeTypeObjectMapperRegistry.getTargetObjectMapper(MimeTypeUtils.APPLICATION_JSON);
    this.connectorProperties = connectorProperties;
    this.topology = topology;
  }

  @Override
  public @Nullable ProducerBindingMessageInterceptor createIfNecessary(String binderType,
      ProducerProperties properties) {
    if (!"sqs".equals(binderType)) {
      return null;
    }
    // The transform flag is read once per binding, when its interceptor is created, and fixed for
    // that interceptor's lifetime.
    boolean isTransformEnabled = isTransformEnabled(properties.getBindingName());
    return new Interceptor(objectMapper, isTransformEnabled);
  }

  @Override
  public int getOrder() {
    return Integer.MIN_VALUE;
  }

  private boolean isTransformEnabled(String bindingName) {
    String workflowId = topology.binding(bindingName).workflowId();
    WorkflowProperties workflowProperties = connectorProperties.getWorkflows().get(workflowId);
    return workflowProperties.getTransform().isEnabled();
  }

  private static class Interceptor implements ProducerBindingMessageInterceptor {

    private final ObjectMapper objectMapper;
    private final boolean isTransformEnabled;

    public Interceptor(ObjectMapper objectMapper, boolean isTransformEnabled) {
      this.objectMapper = objectMapper;
      this.isTransformEnabled = isTransformEnabled;
    }

    @Override
    public Message<?> before(Message<?> message) {
      // Only when transform is off are the headers rebuilt; any header not in the keep list and
      // not produced by a mapping step is dropped.
      if (!isTransformEnabled) {
        return new GenericMessage<>(
            message.getPayload(),
            mapHeaders(message.getHeaders()));
      }
      return message;
    }

    @Override
    public void after(Message<?> message, boolean sent, @Nullable Exception ex) {
      // The callback header is in PROPERTIES_TO_KEEP, so it survives mapHeaders and is still found
      // here when the mapped message is the one passed in.
      PublishAcknowledgmentCallback publishAckCallback = message.getHeaders()
          .get("solace_connector_scst_publishAcknowledgmentCallback", PublishAcknowledgmentCallback.class);
      if (publishAckCallback != null) {
        // Success or failure is decided only by whether an exception was given; the sent flag is
        // not consulted.
        if (ex != null) {
          publishAckCallback.onPublishFailure(ex);
        } else {
          publishAckCallback.onPublishSuccess();
        }
      }
    }

    /**
     * Copies a fixed set of headers and collects the remaining non-Solace headers as JSON user properties.
     */
    public Map<String, Object> mapHeaders(MessageHeaders headers) {
      // The order matters: copied values are rewritten by the later steps, a target destination
      // overwrites any copied aws_queue, and a non-empty JSON object overwrites any copied
      // solace_user_properties.
      Map<String, Object> mappedHeaders = new HashMap<>();
      copyPrioritizedHeaders(headers, mappedHeaders);
      mapReplyToDestinationIfPresent(mappedHeaders);
      mapTargetDestinationToAwsQueue(mappedHeaders, headers);
      mapReplicationGroupId(mappedHeaders);
      mapUserProperties(mappedHeaders, headers);
      return mappedHeaders;
    }

    private void copyPrioritizedHeaders(MessageHeaders headers, Map<String, Object> mappedHeaders) {
      for (Map.Entry<String, Object> entry : headers.entrySet()) {
        if (PROPERTIES_TO_KEEP.contains(entry.getKey())) {
          mappedHeaders.put(entry.getKey(), entry.getValue());
        }
      }
    }

    private void mapReplyToDestinationIfPresent(Map<String, Object> mappedHeaders) {
      // The copied value must be a Destination, otherwise the cast throws ClassCastException;
      // absent replyTo leaves the map untouched.
      mappedHeaders.computeIfPresent("solace_replyTo",
          (key, value) -> HeaderMapperUtil.getDestinationAsString(
              (Destination) value));
    }

    private void mapTargetDestinationToAwsQueue(Map<String, Object> mappedHeaders, MessageHeaders headers) {
      // For example, a scst_targetDestination of "orders" produces aws_queue "orders", replacing
      // any aws_queue copied earlier.
      if (Objects.nonNull(headers.get("scst_targetDestination"))) {
        mappedHeaders.put("aws_queue", headers.get("scst_targetDestination"));
      }
    }

    private void mapReplicationGroupId(Map<String, Object> mappedHeaders) {
      // Only a present value is replaced, by its toString form.
      mappedHeaders.computeIfPresent(
          "solace_replicationGroupMessageId",
          (key, value) -> value.toString());
    }

    private void mapUserProperties(Map<String, Object> mappedHeaders, MessageHeaders headers) {
      ObjectNode userPropertiesJson = objectMapper.createObjectNode();
      for (Map.Entry<String, Object> header : headers.entrySet()) {
        // Anything without the "solace_" prefix qualifies, including aws_queue, sqs_groupId and
        // framework headers such as id and contentType, though the value-type checks below skip
        // non-simple values like a UUID id.
        if (!header.getKey().startsWith(SOLACE_HEADER_PREFIX)) {
          addPropertyToJson(userPropertiesJson, header);
        }
      }
      // An empty object adds nothing, so any solace_user_properties copied from the keep list
      // stays; for example orderId "42" and retries 3 give {"orderId":"42","retries":"3"}, numbers
      // stored as strings.
      if (!userPropertiesJson.isEmpty()) {
        mappedHeaders.put(
            "solace_user_properties",
            userPropertiesJson.toString());
      }
    }

    private void addPropertyToJson(ObjectNode userPropertiesJson, Map.Entry<String, Object> header) {
      String property = header.getKey();
      Object value = header.getValue();
      // Empty names and the "timestamp" header are skipped, as are values of other types and empty
      // byte arrays; a byte array {1, 2, 3} is stored Base64-encoded as "AQID".
      if (Strings.isNotEmpty(property) && !"timestamp".equals(property)) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
            || value instanceof Character) {
          userPropertiesJson.put(property, value.toString());
        } else if (value instanceof byte[] bytes && bytes.length > 0) {
          userPropertiesJson.put(property, Base64.getEncoder().encodeToString(bytes));
        }
      }
    }
  }
}
