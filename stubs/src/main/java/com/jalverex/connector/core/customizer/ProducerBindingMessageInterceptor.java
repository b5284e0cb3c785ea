// Stand-in for the connector core.
package com.jalverex.connector.core.customizer;

import org.jspecify.annotations.Nullable;
import org.springframework.messaging.Message;

public interface ProducerBindingMessageInterceptor {
  Message<?> before(Message<?> message);

  void after(Message<?> message, boolean sent, @Nullable Exception ex);
}
