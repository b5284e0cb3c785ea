// Stand-in for the connector core.
package com.jalverex.connector.core.properties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("jalverex.connector")
public class ConnectorProperties {

  private final Map<String, WorkflowProperties> workflows = new HashMap<>();

  public Map<String, WorkflowProperties> getWorkflows() {
    return workflows;
  }
}
