// Stand-in for the connector core.
package com.jalverex.connector.core.validation;

public final class StartupUtil {

  private StartupUtil() {
  }

  public static void setBanner(Class<?> connectorClass) {
    System.out.println("Jalverex connector " + connectorClass.getSimpleName() + " is starting");
  }
}
