// Stand-in for the connector core.
package com.jalverex.connector.core.topology;

public class MicroIntegrationTopology {

  // Workflow N reads from binding input-N and writes to binding output-N
  public Binding binding(String bindingName) {
    return new Binding(bindingName.substring(bindingName.lastIndexOf('-') + 1));
  }

  public record Binding(String workflowId) {
  }
}
