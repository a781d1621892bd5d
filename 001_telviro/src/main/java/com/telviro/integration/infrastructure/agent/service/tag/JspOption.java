package com.telviro.integration.infrastructure.agent.service.tag;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One option of a select list: the submitted id, the shown value, and whether it is selected.
 * Two options are equal when their id and value are; options sort on the shown value, case ignored.
 */
public class JspOption implements Comparable<JspOption> {

  private String id;

  private String value;

  private boolean selected;

  public JspOption(String id, String value, boolean selected) {
    this.id = id;
    this.value = value;
    this.selected = selected;
  }

  public String getId() {
    return id;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public int compareTo(JspOption other) {
    return value.compareToIgnoreCase(other.value);
  }

  public boolean equals(Object other) {
    if (other instanceof JspOption) {
      JspOption option = (JspOption)other;
      return StringUtils.equals(id, option.id) && StringUtils.equals(value, option.value);
    }
    return false;
  }

  public int hashCode() {
    return new HashCodeBuilder().append(id).append(value).toHashCode();
  }

  /**
   * The markup of the option, as SubscriptionPanelTag writes its own options.
   */
  public String toString() {
    return "<option value=\"" + StringEscapeUtils.escapeXml(id) + "\"" + (selected ? " selected=\"selected\"" : "") + ">"
        + StringEscapeUtils.escapeXml(value) + "</option>";
  }
}
