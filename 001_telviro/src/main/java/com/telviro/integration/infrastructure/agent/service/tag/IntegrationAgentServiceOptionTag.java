/*
 * JSP tag that turns the filtered result list of its superclass into option entries, either
 * printed to the page one per line or stored for an enclosing OptionContainer. Each item gives a
 * JspOption from its keyField and valueField. Duplicates are dropped unless allowed, and the list
 * is sorted unless sorting is turned off.
 */
package com.telviro.integration.infrastructure.agent.service.tag;

import com.telviro.integration.infrastructure.interfaces.OptionContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class IntegrationAgentServiceOptionTag extends IntegrationAgentServiceFilteredTag {
  
  private String id;
  
  private String keyField;
  
  private Boolean sorted = Boolean.TRUE;
  
  private Boolean allowDuplicates = Boolean.FALSE;
  
  private Boolean addToParent = Boolean.FALSE;
  
  /**
   * When true, doEndTag skips both the service call and the option output.
   */
  private Boolean doNotRun = Boolean.FALSE;
  
  /**
   * Compared with each option value ignoring case; a null setting is stored as empty text, so only
   * an empty value is then marked selected.
   */
  private String selectedValue = "";
  
  public int doEndTag() throws JspTagException {
    if (!doNotRun) {
      super.doEndTag();
      List options = (List)pageContext.getAttribute("result");
      createOptionList(options);
    }
    return EVAL_PAGE;
  }
  
  /**
   * Nothing is written or stored when the list is empty. Without allowDuplicates, an option equal
   * by contains to one already kept is skipped, so the first of two equal options wins. Sorting
   * uses JspOption's natural order. An IOException from the page writer becomes a JspTagException.
   */
  private void createOptionList(List options) throws JspTagException {
    try {
      List<JspOption> optionList = new ArrayList<JspOption>();
      JspWriter out = pageContext.getOut();
      
      if (!options.isEmpty()) {  
        for (Object obj : options) {
          String key = (String)getValue(obj, keyField);
          String value = (String)getValue(obj, getValueField());
          JspOption option = new JspOption(key, value, selectedValue.equalsIgnoreCase(value));
          if (allowDuplicates || !optionList.contains(option)) {
            optionList.add(option);
          }
        }
  
        if (sorted) {
          Collections.sort(optionList);
        }
        
        if (addToParent) {
          addOptionListToParent(optionList);
        } else {
          for (JspOption option : optionList) {
            out.println(option.toString());
          }
        }
      }
    } catch (IOException e) {
      throw new JspTagException(e);
    }
  }
  
  private void addOptionListToParent(List<JspOption> optionList) {
    Tag parent = getParent();
    if (parent instanceof OptionContainer) {
      OptionContainer tag = (OptionContainer)parent;
      // Keyed by the lowercased id, so ids that differ only in case share one entry; a parent that
      // is not an OptionContainer gets nothing.
      tag.getOptionMap().put(id.toLowerCase(), optionList);
    }
  }

  public void setKeyField(String keyField) {
    this.keyField = keyField;
  }

  public void setSorted(Boolean sorted) {
    this.sorted = sorted;
  }

  public void setAllowDuplicates(Boolean allowDuplicates) {
    this.allowDuplicates = allowDuplicates;
  }

  public void setAddToParent(Boolean addToParent) {
    this.addToParent = addToParent;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setDoNotRun(Boolean doNotRun) {
    this.doNotRun = doNotRun;
  }

  public void setSelectedValue(String selectedValue) {
    this.selectedValue = selectedValue != null ? selectedValue : "";
  }
  
}
