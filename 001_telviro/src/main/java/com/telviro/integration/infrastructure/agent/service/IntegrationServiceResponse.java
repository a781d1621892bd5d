/*
 * Carries the outcome of one IntegrationAgentService send: a response code and, for SUCCESSFUL and
 * FAILOVER, the object deserialized from the agent's reply. The status-only constructor leaves the
 * reply null.
 */
package com.telviro.integration.infrastructure.agent.service;

public class IntegrationServiceResponse {
  
  public enum IntegrationServiceResponseCode {
    UNAUTHORIZED, 
    UNDEFINED_SERVICE, 
    INACTIVE_SERVICE, 
    SUSPENDED_SERVICE,
    SERVICE_SHUTDOWN,
    NO_AGENT, 
    FAILOVER, 
    ERROR, 
    SUCCESSFUL;
  
    /**
     * Prints the bare constant name, the same text as name().
     */
    public String toString() {
      return getName();
    }
    
    public String getName() {
      return this.name();
    }
  };
  
  private IntegrationServiceResponseCode responseCode = null;
  
  private Object response;
  
  public IntegrationServiceResponse(Object response, IntegrationServiceResponseCode responseCode) {
    this.response = response;
    this.responseCode = responseCode;
  }

  public IntegrationServiceResponse(IntegrationServiceResponseCode responseCode) {
    this.response = null;
    this.responseCode = responseCode;
  }
  
  public IntegrationServiceResponseCode getResponseCode() {
    return responseCode;
  }

  public Object getResponse() {
    return response;
  }
}
