// Stand-in for the connector core.
package com.jalverex.connector.core.io.provider;

import org.springframework.cloud.stream.binder.ProducerProperties;

public interface ProducerBindingCapabilitiesFactory {
  String getBinderType();

  ProducerBindingCapabilities create(ProducerProperties properties);
}
