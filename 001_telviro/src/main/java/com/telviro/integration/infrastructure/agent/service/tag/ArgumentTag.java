/*
 * JSP body tag that turns its body text into a typed value and stores it under its name attribute
 * in the arguments map of an enclosing IntegrationAgentServiceTag.
 */
package com.telviro.integration.infrastructure.agent.service.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class ArgumentTag extends BodyTagSupport {

  static final long serialVersionUID = 0;
  
  private String name;
  
  private String type;

  public void setName(String name) {
    this.name = name;
  }
  
  public void setType(String type) {
    this.type = type;
  }
  
  /**
   * The type attribute picks the conversion, ignoring case. A missing type or string keeps the
   * text as is; int or integer and boolean trim it first; float parses it as given; any other type
   * keeps the text. Text that is not a number makes Integer.parseInt or Float.parseFloat throw
   * NumberFormatException.
   */
  public int doAfterBody() throws JspException {
    Object body;
    
    BodyContent bc = getBodyContent();
    if (type == null || type.equalsIgnoreCase("string")) {
      body = bc.getString();
    } else if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer")) {
      body = Integer.parseInt(bc.getString().trim());
    } else if (type.equalsIgnoreCase("float")) {
      body = Float.parseFloat(bc.getString());
    } else if (type.equalsIgnoreCase("boolean")) {
      body = Boolean.parseBoolean(bc.getString().trim());
    } else {
      body = bc.getString();
    }
    
    addArgument(getParent(), body);
    
    return SKIP_BODY;
  }
  
  /**
   * Only the direct parent is checked; if it is not an IntegrationAgentServiceTag, the value is
   * dropped.
   */
  private void addArgument(Tag tag, Object body) {
    if (tag instanceof IntegrationAgentServiceTag) {
      ((IntegrationAgentServiceTag)tag).getArguments().put(name, body);
    }
  }
  
  public int doEndTag() throws JspTagException {
    return EVAL_PAGE;
  }

}
