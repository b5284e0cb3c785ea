// Stand-in for the connector core.
package com.jalverex.connector.core.jcsmp;

public final class LegacyTransformTypeMappingUtils {

  private LegacyTransformTypeMappingUtils() {
  }

  // Solace carries text and bytes; any other payload is sent as its text
  public static Object mapToSolace(Object payload) {
    return payload instanceof String || payload instanceof byte[] ? payload : payload.toString();
  }
}
