// Stand-in for the connector core.
package com.jalverex.connector.core.customizer;

import org.springframework.messaging.Message;

public interface ConsumerBindingMessageInterceptor {
  Message<?> after(Message<?> message);
}
