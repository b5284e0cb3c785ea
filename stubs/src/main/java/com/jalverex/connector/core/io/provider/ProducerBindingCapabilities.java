// Stand-in for the connector core.
package com.jalverex.connector.core.io.provider;

public interface ProducerBindingCapabilities {
  String getBindingName();

  ProducerAckMode getAcknowledgmentMode();

  PayloadDataTypePolicy payloadDataTypePolicy();

  enum ProducerAckMode {
    ASYNC_BY_CALLBACK_HEADER
  }
}
