// Stand-in for the connector core.
package com.jalverex.connector.core.io.provider;

public interface ConsumerBindingCapabilities {
  String getBindingName();

  ConsumerAckMode getAcknowledgmentMode();

  enum ConsumerAckMode {
    CLIENT_ACK_BY_CALLBACK_HEADER
  }
}
