/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.services;

import com.invoqsystems.apex.model.agent.integration.IntegrationService;

import java.util.ArrayList;
import java.util.List;

/** Holds the integration service records and finds one by company, service and domain. */
public class IntegrationManagementService {

  private List<IntegrationService> integrationServices = new ArrayList<IntegrationService>();

  public IntegrationService getIntegrationService(String company, String service, String domain) {
    for (IntegrationService integrationService : integrationServices) {
      if (integrationService.matches(company, service, domain)) {
        return integrationService;
      }
    }
    return null;
  }

  public void setIntegrationServices(List<IntegrationService> integrationServices) {
    this.integrationServices = integrationServices;
  }
}
