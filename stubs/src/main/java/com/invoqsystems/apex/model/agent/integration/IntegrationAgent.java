/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.model.agent.integration;

import java.util.HashMap;
import java.util.Map;

/**
 * An integration agent: where it takes requests, its password, its last heartbeat, and the
 * status of each service it runs, keyed "domain/service".
 */
public class IntegrationAgent {

  private String url;
  private String password;
  private IntegrationAgentStatus status = IntegrationAgentStatus.ACTIVE;
  private long lastHeartbeat = System.currentTimeMillis();
  private long heartbeatTimeout = 60000;
  private Map<String, IntegrationServiceStatus> services = new HashMap<String, IntegrationServiceStatus>();

  public String getUrl(String domain, String service) {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public boolean isHeartbeatStale() {
    return System.currentTimeMillis() - lastHeartbeat > heartbeatTimeout;
  }

  public void setLastHeartbeat(long lastHeartbeat) {
    this.lastHeartbeat = lastHeartbeat;
  }

  public void setHeartbeatTimeout(long heartbeatTimeout) {
    this.heartbeatTimeout = heartbeatTimeout;
  }

  public IntegrationAgentStatus getStatus() {
    return status;
  }

  public void setStatus(IntegrationAgentStatus status) {
    this.status = status;
  }

  public IntegrationServiceStatus getStatus(String domain, String service) {
    IntegrationServiceStatus serviceStatus = services.get(domain + "/" + service);
    return serviceStatus != null ? serviceStatus : IntegrationServiceStatus.INACTIVE;
  }

  public void setServices(Map<String, IntegrationServiceStatus> services) {
    this.services = services;
  }
}
