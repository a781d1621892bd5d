/*
 * Renders a subscription editing panel as custom markup tags: an optional read-only summary tab, a
 * tab of predicate widgets, and Preferences and Assign tabs. Nested predicate tags run during the
 * body and register a PredicateContainer per predicate in the arguments map, and all rendering
 * happens later in doEndTag. doEndTag reads the session's subscriptionBean and works in a fixed
 * order: it derives creatingSubscription and tabCount, loads the domain defaults, indexes the
 * bean's predicates by lower-case name, and only then writes output, because the summary and
 * widget writers read those indexes. doStartTag clears the three lookup maps so a reused handler
 * starts each use empty.
 */
package com.telviro.integration.infrastructure.subscription.tag;

import com.telviro.integration.infrastructure.agent.service.tag.JspOption;
import com.telviro.integration.infrastructure.interfaces.OptionContainer;
import com.telviro.integration.infrastructure.subscription.jsp.PredicateContainer;
import com.invoqsystems.apex.model.SubscriptionDomain;
import com.invoqsystems.apex.services.view.SubscriptionService;
import com.invoqsystems.apex.web.cocoon.actions.WebUIUtility;
import com.invoqsystems.apex.web.cocoon.jsp.PredicateBean;
import com.invoqsystems.apex.web.cocoon.jsp.PredicateBeanImpl;
import com.invoqsystems.apex.web.cocoon.jsp.SubscriptionBeanImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SubscriptionPanelTag extends TagSupport implements OptionContainer {
	/**
	 * Default summary length cap, used when no maxDisplayCharacters attribute is set;
	 * populateSummaryMap cuts summaries to this many characters before escaping.
	 */
	private static final int MAX_DISPLAY_CHARACTERS = 60;
	/**
	 * Default running-length threshold for the recipient list in createTargetedSummary when
	 * maxRecipientDisplayCharacters is unset.
	 */
	private static final int MAX_RECIPIENT_DISPLAY_CHARACTERS = 80;
	private Integer maxDisplayCharacters;
	private Integer maxRecipientDisplayCharacters;
	private String tabLabel;
	private Boolean showSummary = Boolean.TRUE;
	private Boolean showPreferences = Boolean.TRUE;
	/**
	 * tabCount is the working total passed to forms_showTab, while tabCountAttribute keeps the
	 * value as set on the tag so that setDisplayTabCount can recompute tabCount from it on each
	 * render.
	 */
	private Integer tabCount;
	private Integer tabCountAttribute;
	private String subscriptionId;
	/**
	 * True when subscriptionId is null, empty or "0"; it is set in setDisplayTabCount and read by
	 * initialize and the tab writers, so it must be computed first.
	 */
	private boolean creatingSubscription;
	
	/**
	 * Predicate settings keyed by lower-case predicate name, filled by nested
	 * SubscriptionPredicateTag elements through getArguments.
	 */
	private Map<String, PredicateContainer> arguments;
	/**
	 * Prebuilt option lists per predicate name, used only for predicates whose container has
	 * queryPredicateValue set.
	 */
	private Map<String, List<JspOption>> optionMap;
	
	private final Map<String, List<String>> selectedPredicateValuesMap = new HashMap<String, List<String>>();
	/**
	 * Bean predicates keyed by lower-case name, so that lookups with argument keys match.
	 */
	private final Map<String, PredicateBean> predicateNameMap = new HashMap<String, PredicateBean>();
	/**
	 * Escaped and possibly cut selection summaries per lower-case predicate name, built by
	 * populateSummaryMap.
	 */
	private final Map<String, String> predicateSummaryNamesMap = new HashMap<String, String>();

	private SubscriptionService service;
	
	/**
	 * Domain defaults loaded by initialize when editing; createOverrideSummary lists an override
	 * only when the subscription differs from these.
	 */
	private boolean ignoreDeviceDelaysDefault = false;
	private boolean overrideDeviceSeverityDefault = false;
	private boolean overrideTimeframeDefault = false;

	/**
	 * EVAL_BODY_INCLUDE lets the nested predicate tags run and register their containers before
	 * doEndTag renders.
	 */
	public int doStartTag() {	
		selectedPredicateValuesMap.clear();
		predicateNameMap.clear();
		predicateSummaryNamesMap.clear();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// The bean must already be in session scope under "subscriptionBean", because every later
		// step reads it.
		SubscriptionBeanImpl subscriptionBean = (SubscriptionBeanImpl) pageContext.getAttribute("subscriptionBean", PageContext.SESSION_SCOPE);
		
		setDisplayTabCount(subscriptionBean);	

		// initialize depends on the creatingSubscription value set by the previous call, and
		// processPredicates must fill the lookup maps before any writer below runs.
		initialize();

		processPredicates(subscriptionBean.getPredicateIterator());
	
		JspWriter out = pageContext.getOut();
		
		try {
			if (!creatingSubscription) {
				//don't draw summary/etc if we're creating a subscription, because
				//none of that stuff was filled out yet
				if (showSummary) {
					out.println("<tab-content id=\"summary_tab\" label=\"Summary\">");
					createSummaryTab(subscriptionBean, out);
					createScheduleSummary(subscriptionBean, out);
					createDeviceSummary(subscriptionBean, out);
					createTargetedSummary(subscriptionBean, out);
					createOverrideSummary(subscriptionBean, out);
					out.println("</tab-content>");
				}
			}

			// The tab id is the label with spaces turned to underscores, so "Event Attributes"
			// gives "Event_Attributes".
			out.println("<tab-content id=\"" + tabLabel.replace(" ", "_") + "\" label=\"" + tabLabel + "\">");
						
			processPredicateList(subscriptionBean, out);

			out.println("</tab-content>");
			
			if (showPreferences) {
				processRemainingSubscriptionItems(subscriptionBean, out);
			}
			
			return EVAL_PAGE;
		} catch (IOException e) {
			throw new JspException(e);
		}
	}
	
	private void initialize() {
		// getRequiredWebApplicationContext throws IllegalStateException if no Spring root context
		// is registered for this servlet context.
		WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext());

		WebUIUtility web = (WebUIUtility) wac.getBean("webUIUtility");

		service = web.getSubscriptionService();
		
		if (!creatingSubscription) {
			// Editing requires a numeric subscriptionDomainId request parameter; a missing or
			// non-numeric value makes Long.valueOf throw NumberFormatException.
			Long subDomainID = Long.valueOf(pageContext.getRequest().getParameter("subscriptionDomainId"));
	
			SubscriptionDomain domain = service.getSubscriptionDomain(subDomainID);
	
			ignoreDeviceDelaysDefault = domain.getIgnoreDeviceDelaysDefault();
			overrideDeviceSeverityDefault = domain.getOverrideDeviceSeverityDefault();
			overrideTimeframeDefault = domain.getOverrideTimeframeDefault();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void processPredicateList(SubscriptionBeanImpl subscriptionBean, JspWriter out) throws IOException {
		// Widgets are written in the iteration order of the arguments map, not in the bean's
		// predicate order; for the HashMap that getArguments creates, that order is unspecified.
		for (String predicateName : getArguments().keySet()) {
			PredicateBean predicate = predicateNameMap.get(predicateName);
			
			//check to see if you got one
			if (predicate != null) {
				//check to see if it's a list predicate
				processListPredicates(predicateName, subscriptionBean, predicate, out);
				
				//check to see if it's a text predicate
				processTextPredicates(predicateName, subscriptionBean, predicate, out);
			} else {
				// A declared argument with no matching bean predicate gets an inline error instead
				// of a widget, and the loop continues with the remaining arguments.
				out.println("<div class=\"system-msg-error\">Unexpected exception occurred: The value " + predicateName + " has not been defined as a predicate for the Event Domain on which this Subscription is based, or has not been added to the Subscription Domain.</div>");
			}
		}
	}
	
	/**
	 * Writes a multi-select only for predicates in the bean's list predicates. Options come from
	 * one of three sources: for search predicates only the current selections (the search button
	 * adds more), for queryPredicateValue predicates the prebuilt JspOptions in optionMap, and
	 * otherwise the predicate's own values.
	 */
	private void processListPredicates(String predicateName, SubscriptionBeanImpl subscriptionBean, PredicateBean predicate, JspWriter out) throws IOException {
		PredicateContainer predicateContainer = getArguments().get(predicateName);
		
		List<String> selectedValues = predicate.getSelectedValues();
		
		if (subscriptionBean.getListPredicates().contains(predicate)) {
			out.println("<multifield-grouping>");
			out.println("<div class=\"form-row\">");
			out.println("<label class=\"widget\" for=\"" + predicate.getPredicateValueWidgetId() + "\">" + predicateContainer.getLabel() + ":</label>");
			out.println("<span id=\"" + predicate.getPredicateValueWidgetId() + "_span\">");
			out.println("<select size=\"5\" multiple=\"0\" id=\"" + predicate.getPredicateValueWidgetId() + "\" name=\"" + predicate.getPredicateValueWidgetId() + "\">");
			
			// Search predicates get no ANY entry; for the others, the ANY option is selected when
			// the selections include the bean's any-value marker.
			if (!predicateContainer.isPerformSearch()) {
				out.println("<option value=\"" + subscriptionBean.getAnyPredicateListValue() + "\"");
				
				if (selectedValues.contains(subscriptionBean.getAnyPredicateListValue())) {
					out.println("selected=\"true\"");
				}
				out.println(">-- ANY --</option>");
			}

			if (predicateContainer.isPerformSearch()) {
				createOption(selectedValues, selectedValues, out);
			} else if (predicateContainer.isQueryPredicateValue()) {
				// A predicate with no list in optionMap gets an empty select apart from the ANY
				// entry.
				if (getOptionMap().get(predicateName) != null) {
					// setSelected marks the option object stored in optionMap itself.
					for (JspOption option : getOptionMap().get(predicateName)) {
						if (selectedValues.contains(option.getId())) {
							option.setSelected(true);
						}
						
						out.println(option.toString());
					}
				}
			} else {			
				createOption(predicate.getPredicateValues(), selectedValues, out);
			}
			
			out.println("</select>");
			
			if (predicateContainer.isPerformSearch()) {
				// The search URL is the servlet path plus the container URL, with the session id
				// carried in the path. Parameters are joined with "?" first and "&amp;" after,
				// because the URL is written inside a markup attribute. For example, a=1 and b=2
				// give "?a=1&amp;b=2".
				StringBuffer url = new StringBuffer(((HttpServletRequest)pageContext.getRequest()).getServletPath());
				
				url.append(predicateContainer.getUrl() + ";jsessionid=" + pageContext.getSession().getId());
				
				boolean first = true;
				
				if (predicateContainer.getQueryParameters() != null) {
				    for (String param : predicateContainer.getQueryParameters()) {
				        url.append((first ? "?" : "&amp;") + param);
				        
				        first = false;
				    }
				}

				// The button calls the page's search script with the URL, the widget id and the
				// select element.
				out.println(new StringBuilder().append("<action-button id=\"")
						.append(predicateContainer.getName()).append("Button\" class=\"floatLeft\" label=\"Select ")
						.append(predicateContainer.getLabel()).append("\" ")
						.append("onclick=\"search('").append(url.toString())
						.append("', '").append(predicate.getPredicateValueWidgetId())
						.append("', document.getElementById('")
						.append(predicate.getPredicateValueWidgetId())
						.append("'));return false;\" />").toString());
			}

			out.println("</span>");
			out.println("</div>");
			out.println("</multifield-grouping>");
		}
	}

	/**
	 * Each value is XML-escaped for both the attribute and the text, while selection is checked on
	 * the raw value; for example, A&B is written as value="A&amp;B" and is selected when the list
	 * contains A&B.
	 */
	private void createOption(List<String> predicateValues, List<String> selectedValues, JspWriter out) throws IOException {
		for (String value : predicateValues) {
			String selected = "";
			
			String escapeValue = StringEscapeUtils.escapeXml(value);
			
			if (selectedValues.contains(value)) {
				selected = " selected=\"selected\"";
			}
			
			out.println("<option value=\"" + escapeValue + "\"" + selected + ">" + escapeValue + "</option>");
		}
	}
	
	/**
	 * Writes an operator pulldown plus a free-text value field for predicates in the bean's text
	 * predicates; the pulldown's value attribute is written only when an operator was already
	 * chosen.
	 */
	private void processTextPredicates(String predicateName, SubscriptionBeanImpl subscriptionBean, PredicateBean predicate, JspWriter out) throws IOException {		
		if (subscriptionBean.getTextPredicates().contains(predicate)) {
			PredicateContainer predicateContainer = getArguments().get(predicateName);

			String selectedOperatorType = predicate.getSelectedOperatorType();
			
			out.println("<multifield-grouping>");
			
			out.println("<pulldown-select id=\"" + predicate.getOperatorWidgetId() + "\" label=\"" + predicateContainer.getLabel() + ":\" force-label=\"true\"" + (selectedOperatorType != null ? " value=\"" + StringEscapeUtils.escapeXml(selectedOperatorType) + "\"" : "") + ">");
			
			for (String operatorType : subscriptionBean.getValidOperatorTypeValues()) {
				out.println("<selection-item value=\"" + operatorType + "\" label=\"" + operatorType + "\" />");
			}
		
			out.println("</pulldown-select>");
		
			out.println("<span id=\"" + predicate.getPredicateValueWidgetId() + "_span\">");
			out.println("<input type=\"text\" size=\"20\" id=\"" + predicate.getPredicateValueWidgetId() + "\" name=\"" + predicate.getPredicateValueWidgetId() + "\" value=\"" + StringEscapeUtils.escapeXml(predicate.getSelectedValue()) + "\"/>");
			out.println("</span>");
			out.println("<span class=\"italic\">Empty Field = Any Value</span>");
			out.println("</multifield-grouping>");
		}
	}
	
	/**
	 * The Preferences tab is dropped only when overrides and timeframe are both suppressed, the
	 * same condition that lowers tabCount. Non-self subscriptions get a recipients widget; an
	 * existing self subscription gets an Assign tab whose label links to SubscriptionMembers.do,
	 * and a new self subscription gets none.
	 */
	private void processRemainingSubscriptionItems(SubscriptionBeanImpl subscriptionBean, JspWriter out) throws IOException {
		if (!subscriptionBean.allOverridesSuppressed() || !subscriptionBean.isTimeframeSuppressed()) {
			out.println("<tab-content id=\"pref_tab\" label=\"Preferences\">");

			out.println("<subscription-timeframe group-label=\"Timeframe\" />");
			out.println("<subscription-overrides group-label=\"Overrides\" use-device-names=\"true\" />");
			out.println("</tab-content>");
		}
		
		if (!subscriptionBean.isSelfSubscription()) {
			out.println("<tab-content id=\"assigned_tab\" label=\"Assign\">");
			out.println("<subscribed-recipients group-label=\"Recipients\" />");
			out.println("</tab-content>");
		} else if (!creatingSubscription) {
			out.println("<tab-content id=\"assigned_tab\" formsOnShow=\"redirectForm();\">");
			out.println("<tab-label><a href=\"SubscriptionMembers.do?subscriptionId=" + StringEscapeUtils.escapeXml(subscriptionId) + "\">Assign</a></tab-label>");
			out.println("</tab-content>");
		}
	}

	/**
	 * Lists each predicate with a non-empty selection as name, operator and summary, with AND
	 * items between them; it reads predicateSummaryNamesMap, so processPredicates must have run
	 * first.
	 */
	private void createSummaryTab(SubscriptionBeanImpl subscriptionBean, JspWriter out) throws IOException {
		out.println("<div class=\"form-row\">");
		out.println("<label id=\"matching\">Matching Any Event Where</label>");
		out.println("</div>");
		out.println("<div class=\"form-row\">");
		out.println("<ul id=\"summary_list\">");

		Iterator<PredicateBeanImpl> it = subscriptionBean.getPredicateIterator();
		
		boolean firstNonEmptyPredicate = true;

		while (it.hasNext()) {
			PredicateBean predicate = it.next();

			if (!predicate.getSelectedValues().isEmpty()) {
				String predicateName = predicate.getPredicateName().toLowerCase();

				// Not null here, because populateSummaryMap stores an entry for every predicate
				// with a non-empty selection; the value is already escaped.
				String summary = predicateSummaryNamesMap.get(predicateName);
				
				// The tab position defaults to 1 when the predicate has no declared argument.
				int predPosition = 1; 
				
				PredicateContainer predicateContainer = getArguments().get(predicateName);
				
				if (predicateContainer != null) {
					predPosition = predicateContainer.getTabPosition();
				}

				// The flag puts an AND item before every summary item except the first.
				if (!firstNonEmptyPredicate) {
					out.println("<li class=\"summary_AND\">");
					out.println("<span class=\"summary_text\">AND</span>");
					out.println("</li>");
				}

				out.println("<li class=\"summary-item\">");
				out.println("<span class=\"predicate_data\">" + predicateName + "</span>");
				out.println("<span class=\"summary_text italic\"> " + StringEscapeUtils.escapeXml(predicate.getSelectedOperatorType()) + "</span>");
				out.println("<span class=\"predicate_data\"> (" + summary + "</span>");

				// populateSummaryMap cuts long summaries to exactly the maximum length, so a
				// length equal to it, before escaping, marks a cut summary. The ellipsis then opens
				// this predicate's position in the attributes tab.
				if (StringEscapeUtils.unescapeXml(summary).length() == getMaxDisplayCharacters().intValue()) {
					out.println("<span class=\"elipse\" onclick=\"forms_showTab('attributes', " + predPosition + ", " + Integer.toString(tabCount) + ", '')\" >...</span>");
				}

				out.println("<span class=\"summary_text\">)</span>");
				out.println("</li>");
				
				firstNonEmptyPredicate = false;
			}	
		}
		
		out.println("</ul>");
		out.println("</div>");	
	}

	/**
	 * Writes the enabled weekdays in Sunday-to-Saturday order, then the start and end times as a
	 * range.
	 */
	private void createScheduleSummary(SubscriptionBeanImpl subscriptionBean, JspWriter out) throws IOException {
		out.println("<div class=\"form-row\">");
		out.println("<label class=\"summary\">Available:</label>");

		out.println("<span class=\"summary-row\">");
		
		if (subscriptionBean.isOnSunday()) {
			out.println("<span class=\"summary-item\">Sun</span>");
		}
		
		if (subscriptionBean.isOnMonday()) {
			out.println("<span class=\"summary-item\">Mon</span>");
		}
		
		if (subscriptionBean.isOnTuesday()) {
			out.println("<span class=\"summary-item\">Tue</span>");
		}
		
		if (subscriptionBean.isOnWednesday()) {
			out.println("<span class=\"summary-item\">Wed</span>");
		}
		
		if (subscriptionBean.isOnThursday()) {
			out.println("<span class=\"summary-item\">Thu</span>");
		}
		
		if (subscriptionBean.isOnFriday()) {
			out.println("<span class=\"summary-item\">Fri</span>");
		}

		if (subscriptionBean.isOnSaturday()) {
			out.println("<span class=\"summary-item\">Sat</span>");
		}
		
		out.println("<span class=\"summary-item\">" + subscriptionBean.getStartTime() + "</span>");
		out.println("<span class=\"summary-item\">-</span>");
		out.println("<span class=\"summary-item\">" + subscriptionBean.getEndTime() + "</span>");
		
		out.println("</span>");
		out.println("</div>");
	}

	private void createDeviceSummary(SubscriptionBeanImpl subscriptionBean, JspWriter out) throws IOException {
		out.println("<div class=\"form-row\">");
		out.println("<label class=\"summary\">Using:</label>");

		out.println("<span class=\"summary-row\">");
		
		// When the bean reports the all-device filter, "All Devices" replaces the per-type list.
		if (subscriptionBean.hasAllDeviceFilter()) {
			out.println("<span class=\"summary-item\">All Devices</span>");
		} else {
			List<String> types = subscriptionBean.getDeviceTypeOverrides();
		
			for (String type : types) {
				// Strips the 15-character useDeviceFilter prefix, so useDeviceFilterEmail is shown
				// as Email.
				out.println("<span class=\"summary-item\">" + type.substring("useDeviceFilter".length()) + "</span>");
			}
		}
		
		
		out.println("</span>");
		out.println("</div>");
	}
	
	/**
	 * Only non-self subscriptions show a Targeting row.
	 */
	private void createTargetedSummary(SubscriptionBeanImpl subscriptionBean, JspWriter out) throws IOException {
		if (!subscriptionBean.isSelfSubscription()) {
			out.println("<div class=\"form-row\">");
			out.println("<label class=\"summary\">Targeting:</label>");

			out.println("<span class=\"summary-row\">");

			int charactersDisplayed = 0;
			
			List<String> recipients = subscriptionBean.getRecipients();
			
			for (String recipient : recipients) {
				out.println("<span class=\"summary-item\">" + StringEscapeUtils.escapeXml(recipient) + "</span>");
				
				// The running total uses raw lengths and is checked after a recipient is written,
				// so the recipient that crosses the limit is still shown. With the default of 80
				// and names of 30, 30, 30 and 10 characters, the third name brings the total to
				// 90, an ellipsis follows and the fourth is skipped.
				charactersDisplayed += recipient.length();
				
				if (charactersDisplayed > getMaxRecipientDisplayCharacters().intValue()) {
					out.println("<span class=\"summary-item\">...</span>");
					
					break;
				}
			}

			out.println("</span>");
			out.println("</div>");
		}
	}
	
	private void createOverrideSummary(SubscriptionBeanImpl subscriptionBean, JspWriter out) throws IOException {
		// Each override line appears only when the subscription's setting differs from the domain
		// default loaded in initialize.
		if (subscriptionBean.isOverrideDeviceTimeframes() != overrideTimeframeDefault) {
			out.println("<div class=\"form-row\">");
			out.println("<label class=\"summary\">Override User Device Timeframes:</label> Yes");
			out.println("</div>");
		}

		if (subscriptionBean.isIgnoreDeviceDelays() != ignoreDeviceDelaysDefault) {
			out.println("<div class=\"form-row\">");
			out.println("<label class=\"summary\">Ignore Device Delays:</label> Yes");
			out.println("</div>");
		}
		
		if (subscriptionBean.isOverrideDeviceSeverities() != overrideDeviceSeverityDefault) {
			out.println("<div class=\"form-row\">");
			out.println("<label class=\"summary\">Override Device Severities and Use All:</label> Yes");
			out.println("</div>");
		}

		// A zero notification delay is omitted; otherwise it is shown in minutes.
		if (subscriptionBean.getNotificationDelay() != 0) {
			out.println("<div class=\"form-row\">");
			out.println("<label class=\"summary\">Notification Delay:</label>");

			out.println("<span class=\"summary-item\">" + subscriptionBean.getNotificationDelay() + " min</span>");

			out.println("</div>");
		}
	}
	
	/**
	 * Indexes each bean predicate under its lower-case name, matching the lower-cased keys that
	 * SubscriptionPredicateTag stores; a later predicate whose name differs only in case replaces
	 * an earlier one.
	 */
	private void processPredicates(Iterator<PredicateBeanImpl> it) {
		while (it.hasNext()) {
			PredicateBean predicate = it.next();
			
			String predicateName = predicate.getPredicateName().toLowerCase();
			
			selectedPredicateValuesMap.put(predicateName, predicate.getSelectedValues());
			predicateNameMap.put(predicateName, predicate);
			
			populateSummaryMap(predicate);
		}
	}
	
	/**
	 * Predicates with no selection get no summary entry. If the selections include the any-value,
	 * the summary is ANY; otherwise values are joined with ", " and, once the length passes the
	 * limit, cut to exactly the limit. With the default of 60 and three 25-character values, the
	 * text grows to 27, 54 and then 79, and is cut to 60. The text is escaped after cutting.
	 */
	private void populateSummaryMap(PredicateBean predicate) {	
		if (!predicate.getSelectedValues().isEmpty()) {			
			StringBuffer summaryName = new StringBuffer();
				
			if (!predicate.hasAnySelectedValue()) {
				Iterator<String> iter = predicate.getSelectedValues().iterator();
				
				while (iter.hasNext()) {
					summaryName.append(iter.next() + (iter.hasNext() ? ", " : ""));
					
					if (summaryName.length() > getMaxDisplayCharacters().intValue()) {
						summaryName.setLength(getMaxDisplayCharacters());
						
						break;
					}
				}
			} else {
				summaryName.append("ANY");
			}
			
			predicateSummaryNamesMap.put(predicate.getPredicateName().toLowerCase(), StringEscapeUtils.escapeXml(summaryName.toString()));
		}
	}
	
	private void setDisplayTabCount(SubscriptionBeanImpl subscriptionBean) {
		// A null, empty or "0" id means a new subscription.
		creatingSubscription = (subscriptionId == null) || ("".equals(subscriptionId)) || ("0".equals(subscriptionId));
		// Counts down from the attribute's value on each use, also when a reused handler's setter is not called again.
		tabCount = tabCountAttribute;
		
		// Subtracts one for a new subscription, one for a self subscription and one when overrides
		// and timeframe are both suppressed; for example, an attribute of 5 with a new self
		// subscription gives 3.
		if (creatingSubscription) {
			tabCount--;
		}
		
		if (subscriptionBean.isSelfSubscription()) {
			tabCount--;
		}
		
		if (subscriptionBean.allOverridesSuppressed() && subscriptionBean.isTimeframeSuppressed()) {
			tabCount--;
		}
	}
	
	public void setArguments(Map<String, PredicateContainer> arguments) {
		this.arguments = arguments;
	}
	
	/**
	 * Created on first access so that nested predicate tags can add entries even when setArguments
	 * was never called.
	 */
	public Map<String, PredicateContainer> getArguments() {
		if (arguments == null) {
			arguments = new HashMap<String, PredicateContainer>();
		}
		
		return arguments;
	}
	
	public void setMaxDisplayCharacters(Integer maxDisplayCharacters) {
		this.maxDisplayCharacters = maxDisplayCharacters;
	}

	public Integer getMaxDisplayCharacters() {
		// Falls back to the default of 60 when the attribute is unset; the int result is boxed to
		// Integer.
		return maxDisplayCharacters == null ? MAX_DISPLAY_CHARACTERS : maxDisplayCharacters.intValue();
	}

	public void setMaxRecipientDisplayCharacters(Integer maxRecipientDisplayCharacters) {
		this.maxRecipientDisplayCharacters = maxRecipientDisplayCharacters;
	}
	
	public Integer getMaxRecipientDisplayCharacters() {
		// Falls back to the default of 80 when the attribute is unset.
		return maxRecipientDisplayCharacters == null ? MAX_RECIPIENT_DISPLAY_CHARACTERS : maxRecipientDisplayCharacters.intValue();
	}
	
	/**
	 * Sets both fields, but only tabCountAttribute serves as the base, since setDisplayTabCount
	 * overwrites tabCount on each render.
	 */
	public void setTabCount(Integer tabCount) {
		this.tabCount = tabCount;
		this.tabCountAttribute = tabCount;
	}
	
	public Integer getTabCount() {
		return this.tabCount;
	}
	
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	
	public String getSubscriptionId() {
		return this.subscriptionId;
	}
	
	/**
	 * Created on first access; processListPredicates reads it by predicate name.
	 */
	public Map<String, List<JspOption>> getOptionMap() {
		if (optionMap == null) {
			optionMap = new HashMap<String, List<JspOption>>();
		}
		
		return optionMap;
	}
	
	public void setTabLabel(String tabLabel){
		this.tabLabel = tabLabel;
	}
	
	public void setShowSummary(Boolean showSummary){
		this.showSummary = showSummary;
	}
	
	public void setShowPreferences(Boolean showPreferences){
		this.showPreferences = showPreferences;
	}
}
