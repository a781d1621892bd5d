/*
 * JSP tag that calls the superclass doEndTag, then reads the page attribute result as an
 * IntegrationServiceResponse and replaces it with a plain List. The list holds the reply's items,
 * filtered when both a filter operator and a filter value are set. It is an empty list when there
 * is no response or the reply is not a List. Filtering compares the lowercased valueField of each
 * item with the filter value, which its setter lowercases, so matching ignores case.
 */
package com.telviro.integration.infrastructure.agent.service.tag;

import com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.jsp.JspTagException;

public class IntegrationAgentServiceFilteredTag extends IntegrationAgentServiceTag {
  
  private String filterOperator;
  
  private String filterValue;
  
  private String valueField;
  
  public int doEndTag() throws JspTagException {
    super.doEndTag();
    
    IntegrationServiceResponse response = (IntegrationServiceResponse)pageContext.getAttribute("result");
    List resultList = Collections.emptyList();
    
   if (response != null && response.getResponse() instanceof List) {
     resultList = (List)response.getResponse();
     if (filterOperator != null && filterValue != null) {
       resultList = filterResponse(resultList);
     }
   }
   
    pageContext.setAttribute("result", resultList);
    
    return EVAL_PAGE;
  }
  
  /**
   * Keeps items whose field starts with, ends with or equals the filter value for STARTS WITH,
   * ENDS WITH and MATCHES. Any other operator keeps items whose field contains the value. Items
   * whose field is null are dropped. For filter value "ab" under STARTS WITH, an item with field
   * "Abc" becomes "abc" and is kept, while "cab" passes only the default contains test.
   */
  private List filterResponse(List resultList) throws JspTagException {
    List filteredList = new ArrayList();

    if (!resultList.isEmpty()) {
      for (Object obj : resultList) {
        String value = (String)getValue(obj, valueField);
        
        if (value != null) {
          value = value.toLowerCase();
          if ("STARTS WITH".equalsIgnoreCase(filterOperator)) {
            if (value.startsWith(filterValue)) {
              filteredList.add(obj);
            }
          } else if ("ENDS WITH".equalsIgnoreCase(filterOperator)) {
            if (value.endsWith(filterValue)) {
              filteredList.add(obj);
            }
          } else if ("MATCHES".equalsIgnoreCase(filterOperator)) {
            if (value.equalsIgnoreCase(filterValue)) {
              filteredList.add(obj);
            }
          } else {
            if (value.indexOf(filterValue) != -1) {
              filteredList.add(obj);
            }
          }
        }
      }
    }

    return filteredList;
  }
  
  public void setFilterOperator(String filterOperator) {
    this.filterOperator = filterOperator;
  }

  public void setFilterValue(String filterValue) {
    this.filterValue = ( filterValue != null ? filterValue.toLowerCase() : filterValue );
  }

  public void setValueField(String valueField) {
    this.valueField = valueField;
  }

  public String getValueField() {
    return valueField;
  }

}
