/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.services.view;

import com.invoqsystems.apex.model.SubscriptionDomain;

import java.util.ArrayList;
import java.util.List;

/** Holds the subscription domains and finds one by its id. */
public class SubscriptionService {

  private List<SubscriptionDomain> subscriptionDomains = new ArrayList<SubscriptionDomain>();

  public SubscriptionDomain getSubscriptionDomain(Long id) {
    for (SubscriptionDomain domain : subscriptionDomains) {
      if (domain.getId().equals(id)) {
        return domain;
      }
    }
    return null;
  }

  public void setSubscriptionDomains(List<SubscriptionDomain> subscriptionDomains) {
    this.subscriptionDomains = subscriptionDomains;
  }
}
