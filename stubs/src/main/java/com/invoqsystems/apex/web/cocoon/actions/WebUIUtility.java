/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.web.cocoon.actions;

import com.invoqsystems.apex.services.view.SubscriptionService;

public class WebUIUtility {

  private SubscriptionService subscriptionService;

  public SubscriptionService getSubscriptionService() {
    return subscriptionService;
  }

  public void setSubscriptionService(SubscriptionService subscriptionService) {
    this.subscriptionService = subscriptionService;
  }
}
