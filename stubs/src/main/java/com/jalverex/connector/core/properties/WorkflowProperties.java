// Stand-in for the connector core.
package com.jalverex.connector.core.properties;

public class WorkflowProperties {

  private final Transform transform = new Transform();

  public Transform getTransform() {
    return transform;
  }

  public static class Transform {

    private boolean enabled;

    public boolean isEnabled() {
      return enabled;
    }

    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }
  }
}
