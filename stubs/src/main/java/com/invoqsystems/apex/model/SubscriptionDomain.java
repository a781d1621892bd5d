/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.model;

/** A subscription domain and the defaults that its subscriptions start from. */
public class SubscriptionDomain {

  private Long id;
  private boolean ignoreDeviceDelaysDefault;
  private boolean overrideDeviceSeverityDefault;
  private boolean overrideTimeframeDefault;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public boolean getIgnoreDeviceDelaysDefault() {
    return ignoreDeviceDelaysDefault;
  }

  public void setIgnoreDeviceDelaysDefault(boolean ignoreDeviceDelaysDefault) {
    this.ignoreDeviceDelaysDefault = ignoreDeviceDelaysDefault;
  }

  public boolean getOverrideDeviceSeverityDefault() {
    return overrideDeviceSeverityDefault;
  }

  public void setOverrideDeviceSeverityDefault(boolean overrideDeviceSeverityDefault) {
    this.overrideDeviceSeverityDefault = overrideDeviceSeverityDefault;
  }

  public boolean getOverrideTimeframeDefault() {
    return overrideTimeframeDefault;
  }

  public void setOverrideTimeframeDefault(boolean overrideTimeframeDefault) {
    this.overrideTimeframeDefault = overrideTimeframeDefault;
  }
}
