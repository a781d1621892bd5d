/*
 * Collects one predicate's display settings from tag attributes and, at its end tag, registers
 * them as a PredicateContainer in the directly enclosing SubscriptionPanelTag's arguments, keyed
 * by lower-case name. Outside such a parent nothing is registered, and a repeated name replaces
 * the earlier entry.
 */
package com.telviro.integration.infrastructure.subscription.tag;

import com.telviro.integration.infrastructure.subscription.jsp.PredicateContainer;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class SubscriptionPredicateTag extends TagSupport {
	private String name;
	private String label;
	private Integer tabPosition = 1; 
	private String url;
	private String queryParameters;
	private Boolean queryPredicateValue = Boolean.FALSE;
	private Boolean performSearch = Boolean.FALSE;
		
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspTagException {
		Tag parent = this.getParent();

		if (parent instanceof SubscriptionPanelTag) {
			PredicateContainer predicateContainer = new PredicateContainer(name, label, tabPosition, queryPredicateValue, performSearch, url, queryParameters);

			((SubscriptionPanelTag)parent).getArguments().put(name, predicateContainer);
		}
		
		return EVAL_PAGE;
	}
	
	public void setName(String name) {
		// Lower-casing makes the keys match the panel's lower-cased predicate names; a null name
		// throws NullPointerException.
		this.name = name.toLowerCase();
	}

	public void setTabPosition(Integer tabPosition) {
		this.tabPosition = tabPosition;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setQueryPredicateValue(Boolean queryPredicateValue) {
		this.queryPredicateValue = queryPredicateValue;
	}
	
	public void setPerformSearch(Boolean performSearch) {
		this.performSearch = performSearch;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setQueryParameters(String queryParameters) {
		this.queryParameters = queryParameters;
	}
}
