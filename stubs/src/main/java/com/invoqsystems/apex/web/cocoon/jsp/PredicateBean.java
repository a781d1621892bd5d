/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.web.cocoon.jsp;

import java.util.List;

/** One predicate of a subscription: its values, what is selected, and its form widgets. */
public interface PredicateBean {

  String getPredicateName();

  List<String> getPredicateValues();

  List<String> getSelectedValues();

  String getSelectedOperatorType();

  String getSelectedValue();

  String getPredicateValueWidgetId();

  String getOperatorWidgetId();

  boolean hasAnySelectedValue();
}
