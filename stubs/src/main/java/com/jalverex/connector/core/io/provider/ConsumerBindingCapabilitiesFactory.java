// Stand-in for the connector core.
package com.jalverex.connector.core.io.provider;

import org.springframework.cloud.stream.binder.ConsumerProperties;

public interface ConsumerBindingCapabilitiesFactory {
  String getBinderType();

  ConsumerBindingCapabilities create(ConsumerProperties properties);
}
