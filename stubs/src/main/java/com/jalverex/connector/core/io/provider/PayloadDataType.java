// Stand-in for the connector core.
package com.jalverex.connector.core.io.provider;

public enum PayloadDataType {
  STRING,
  BINARY
}
