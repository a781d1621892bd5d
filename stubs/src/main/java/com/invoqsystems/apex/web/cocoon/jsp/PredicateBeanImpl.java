/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.web.cocoon.jsp;

import java.util.ArrayList;
import java.util.List;

public class PredicateBeanImpl implements PredicateBean {

  private String predicateName;
  private List<String> predicateValues = new ArrayList<String>();
  private List<String> selectedValues = new ArrayList<String>();
  private String selectedOperatorType;
  private String selectedValue;

  public String getPredicateName() {
    return predicateName;
  }

  public void setPredicateName(String predicateName) {
    this.predicateName = predicateName;
  }

  public List<String> getPredicateValues() {
    return predicateValues;
  }

  public void setPredicateValues(List<String> predicateValues) {
    this.predicateValues = predicateValues;
  }

  public List<String> getSelectedValues() {
    return selectedValues;
  }

  public void setSelectedValues(List<String> selectedValues) {
    this.selectedValues = selectedValues;
  }

  public String getSelectedOperatorType() {
    return selectedOperatorType;
  }

  public void setSelectedOperatorType(String selectedOperatorType) {
    this.selectedOperatorType = selectedOperatorType;
  }

  public String getSelectedValue() {
    return selectedValue;
  }

  public void setSelectedValue(String selectedValue) {
    this.selectedValue = selectedValue;
  }

  public String getPredicateValueWidgetId() {
    return predicateName + "_value";
  }

  public String getOperatorWidgetId() {
    return predicateName + "_operator";
  }

  public boolean hasAnySelectedValue() {
    return selectedValues.contains(SubscriptionBeanImpl.ANY_PREDICATE_LIST_VALUE);
  }
}
