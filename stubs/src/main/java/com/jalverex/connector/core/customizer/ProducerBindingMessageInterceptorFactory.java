// Stand-in for the connector core.
package com.jalverex.connector.core.customizer;

import org.jspecify.annotations.Nullable;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.core.Ordered;

public interface ProducerBindingMessageInterceptorFactory extends Ordered {
  @Nullable ProducerBindingMessageInterceptor createIfNecessary(String binderType,
      ProducerProperties properties);
}
