/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.model.agent.integration;

import java.util.ArrayList;
import java.util.List;

/** A service that a company runs in a domain, with the agents that may take its requests. */
public class IntegrationService {

  private String company;
  private String name;
  private String domain;
  private IntegrationServiceStatus status = IntegrationServiceStatus.ACTIVE;
  private List<IntegrationAgent> agents = new ArrayList<IntegrationAgent>();

  public boolean matches(String company, String name, String domain) {
    return this.company.equals(company) && this.name.equals(name) && this.domain.equals(domain);
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public IntegrationServiceStatus getStatus() {
    return status;
  }

  public void setStatus(IntegrationServiceStatus status) {
    this.status = status;
  }

  public List<IntegrationAgent> getAgents() {
    return agents;
  }

  public void setAgents(List<IntegrationAgent> agents) {
    this.agents = agents;
  }
}
