/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.model.agent.integration;

public enum IntegrationAgentStatus {
  ACTIVE, INACTIVE
}
