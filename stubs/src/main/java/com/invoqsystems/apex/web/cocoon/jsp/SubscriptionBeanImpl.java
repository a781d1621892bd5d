/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.web.cocoon.jsp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A subscription as the subscription form shows it. */
public class SubscriptionBeanImpl {

  /** The list value that stands for any value of a predicate. */
  public static final String ANY_PREDICATE_LIST_VALUE = "ANY";

  private List<PredicateBeanImpl> listPredicates = new ArrayList<PredicateBeanImpl>();
  private List<PredicateBeanImpl> textPredicates = new ArrayList<PredicateBeanImpl>();
  private List<String> validOperatorTypeValues = new ArrayList<String>();
  private boolean selfSubscription;
  private boolean allOverridesSuppressed;
  private boolean timeframeSuppressed;
  /** Day names as "SUNDAY" to "SATURDAY". */
  private List<String> availableDays = new ArrayList<String>();
  private String startTime;
  private String endTime;
  /** Override names such as "useDeviceFilterEmail"; none means all devices. */
  private List<String> deviceTypeOverrides = new ArrayList<String>();
  private List<String> recipients = new ArrayList<String>();
  private boolean overrideDeviceTimeframes;
  private boolean ignoreDeviceDelays;
  private boolean overrideDeviceSeverities;
  private int notificationDelay;

  /** The list predicates, then the text predicates. */
  public Iterator<PredicateBeanImpl> getPredicateIterator() {
    List<PredicateBeanImpl> predicates = new ArrayList<PredicateBeanImpl>(listPredicates);
    predicates.addAll(textPredicates);
    return predicates.iterator();
  }

  public String getAnyPredicateListValue() {
    return ANY_PREDICATE_LIST_VALUE;
  }

  public List<PredicateBeanImpl> getListPredicates() {
    return listPredicates;
  }

  public void setListPredicates(List<PredicateBeanImpl> listPredicates) {
    this.listPredicates = listPredicates;
  }

  public List<PredicateBeanImpl> getTextPredicates() {
    return textPredicates;
  }

  public void setTextPredicates(List<PredicateBeanImpl> textPredicates) {
    this.textPredicates = textPredicates;
  }

  public List<String> getValidOperatorTypeValues() {
    return validOperatorTypeValues;
  }

  public void setValidOperatorTypeValues(List<String> validOperatorTypeValues) {
    this.validOperatorTypeValues = validOperatorTypeValues;
  }

  public boolean isSelfSubscription() {
    return selfSubscription;
  }

  public void setSelfSubscription(boolean selfSubscription) {
    this.selfSubscription = selfSubscription;
  }

  public boolean allOverridesSuppressed() {
    return allOverridesSuppressed;
  }

  public void setAllOverridesSuppressed(boolean allOverridesSuppressed) {
    this.allOverridesSuppressed = allOverridesSuppressed;
  }

  public boolean isTimeframeSuppressed() {
    return timeframeSuppressed;
  }

  public void setTimeframeSuppressed(boolean timeframeSuppressed) {
    this.timeframeSuppressed = timeframeSuppressed;
  }

  public void setAvailableDays(List<String> availableDays) {
    this.availableDays = availableDays;
  }

  public boolean isOnSunday() {
    return availableDays.contains("SUNDAY");
  }

  public boolean isOnMonday() {
    return availableDays.contains("MONDAY");
  }

  public boolean isOnTuesday() {
    return availableDays.contains("TUESDAY");
  }

  public boolean isOnWednesday() {
    return availableDays.contains("WEDNESDAY");
  }

  public boolean isOnThursday() {
    return availableDays.contains("THURSDAY");
  }

  public boolean isOnFriday() {
    return availableDays.contains("FRIDAY");
  }

  public boolean isOnSaturday() {
    return availableDays.contains("SATURDAY");
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public boolean hasAllDeviceFilter() {
    return deviceTypeOverrides.isEmpty();
  }

  public List<String> getDeviceTypeOverrides() {
    return deviceTypeOverrides;
  }

  public void setDeviceTypeOverrides(List<String> deviceTypeOverrides) {
    this.deviceTypeOverrides = deviceTypeOverrides;
  }

  public List<String> getRecipients() {
    return recipients;
  }

  public void setRecipients(List<String> recipients) {
    this.recipients = recipients;
  }

  public boolean isOverrideDeviceTimeframes() {
    return overrideDeviceTimeframes;
  }

  public void setOverrideDeviceTimeframes(boolean overrideDeviceTimeframes) {
    this.overrideDeviceTimeframes = overrideDeviceTimeframes;
  }

  public boolean isIgnoreDeviceDelays() {
    return ignoreDeviceDelays;
  }

  public void setIgnoreDeviceDelays(boolean ignoreDeviceDelays) {
    this.ignoreDeviceDelays = ignoreDeviceDelays;
  }

  public boolean isOverrideDeviceSeverities() {
    return overrideDeviceSeverities;
  }

  public void setOverrideDeviceSeverities(boolean overrideDeviceSeverities) {
    this.overrideDeviceSeverities = overrideDeviceSeverities;
  }

  public int getNotificationDelay() {
    return notificationDelay;
  }

  public void setNotificationDelay(int notificationDelay) {
    this.notificationDelay = notificationDelay;
  }
}
