// Stand-in for the connector core.
package com.jalverex.connector.core.customizer;

import org.jspecify.annotations.Nullable;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.core.Ordered;

public interface ConsumerBindingMessageInterceptorFactory extends Ordered {
  @Nullable ConsumerBindingMessageInterceptor createIfNecessary(String binderType,
      ConsumerProperties consumerProperties);
}
