// Stand-in for the connector core.
package com.jalverex.connector.core.io.outbound;

public interface PublishAcknowledgmentCallback {
  void onPublishSuccess();

  void onPublishFailure(Exception ex);
}
