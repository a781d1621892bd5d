/*
 * Tests SubscriptionPanelTag with nested SubscriptionPredicateTag children, rendered from a
 * session SubscriptionBeanImpl and checked by searching the markup. setUp registers a WebUIUtility
 * whose SubscriptionService knows domain 1. The request carries subscriptionDomainId=1 and servlet
 * path /subscription.do, which appears in the search URL. render() starts the panel, fills its
 * option map as an option tag would, runs five predicate tags, ends the panel and returns the
 * flushed response text. Tests change the bean or page context before rendering to reach other
 * branches.
 */
package com.telviro.integration.infrastructure.subscription.tag;

import static org.junit.Assert.*;

import com.invoqsystems.apex.model.SubscriptionDomain;
import com.invoqsystems.apex.services.view.SubscriptionService;
import com.invoqsystems.apex.web.cocoon.actions.WebUIUtility;
import com.invoqsystems.apex.web.cocoon.jsp.PredicateBeanImpl;
import com.invoqsystems.apex.web.cocoon.jsp.SubscriptionBeanImpl;
import com.telviro.integration.infrastructure.agent.service.tag.JspOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/** The subscription panel with its predicate tags, called as the JSP container calls them. */
public class SubscriptionPanelTagTest {

  /**
   * A new bean for each test instance; tests change it before render.
   */
  private final SubscriptionBeanImpl subscription = new SubscriptionBeanImpl();

  private MockHttpServletRequest request;

  private MockPageContext pageContext;

  /**
   * No selected values give an empty list, as for the "Empty" predicate.
   */
  private static PredicateBeanImpl predicate(String name, String operator, String... selected) {
    PredicateBeanImpl predicate = new PredicateBeanImpl();
    predicate.setPredicateName(name);
    predicate.setSelectedOperatorType(operator);
    predicate.setSelectedValues(Arrays.asList(selected));
    return predicate;
  }

  @Before
  public void setUp() {
    SubscriptionDomain domain = new SubscriptionDomain();
    // Id 1 matches the request's subscriptionDomainId parameter.
    domain.setId(1L);
    domain.setIgnoreDeviceDelaysDefault(true);
    SubscriptionService subscriptionService = new SubscriptionService();
    subscriptionService.setSubscriptionDomains(Collections.singletonList(domain));
    WebUIUtility webUIUtility = new WebUIUtility();
    webUIUtility.setSubscriptionService(subscriptionService);
    MockServletContext servletContext = new MockServletContext();
    StaticWebApplicationContext wac = new StaticWebApplicationContext();
    wac.getBeanFactory().registerSingleton("webUIUtility", webUIUtility);
    wac.refresh();
    servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
    request = new MockHttpServletRequest(servletContext);
    request.setServletPath("/subscription.do");
    request.addParameter("subscriptionDomainId", "1");
    pageContext = new MockPageContext(servletContext, request, new MockHttpServletResponse());

    // Three allowed values with two selected; the select marks critical and major and leaves minor
    // plain.
    PredicateBeanImpl severity = predicate("Severity", "IS", "critical", "major");
    severity.setPredicateValues(Arrays.asList("critical", "major", "minor"));
    // Selecting the ANY constant shows "(ANY" in the summary. No Category tag is run, so its label
    // never appears.
    PredicateBeanImpl category = predicate("Category", "IS", SubscriptionBeanImpl.ANY_PREDICATE_LIST_VALUE);
    category.setPredicateValues(Arrays.asList("network"));
    // List order matters: Device sits at index 1, which
    // reusedPanelRendersFromItsOwnSubscriptionAlone removes.
    subscription.setListPredicates(Arrays.asList(severity, predicate("Device", "IS", "0x1"), category,
        predicate("Location", "IS", "Building A - Floor 1", "Building A - Floor 2", "Building B - Floor 1"), predicate("Empty", "IS")));
    // Angle brackets test escaping: the summary and the input value both show &lt;down&gt;.
    PredicateBeanImpl text = predicate("Summary", "CONTAINS", "link <down>");
    text.setSelectedValue("link <down>");
    subscription.setTextPredicates(Collections.singletonList(text));
    // These become the entries of the Summary operator pulldown.
    subscription.setValidOperatorTypeValues(Arrays.asList("EQUALS", "CONTAINS"));
    subscription.setRecipients(Arrays.asList("Network Operations"));
    subscription.setOverrideDeviceTimeframes(true);
    // Set together with the domain's default, and the summary test expects no "Ignore Device
    // Delays:" line.
    subscription.setIgnoreDeviceDelays(true);
    pageContext.setAttribute("subscriptionBean", subscription, PageContext.SESSION_SCOPE);
  }

  /**
   * Each predicate tag has the panel as its parent. The tab position reappears in the summary
   * ellipsis link, for example 3 for Location.
   */
  private void predicateTag(SubscriptionPanelTag panel, String name, int tabPosition, boolean query, boolean search) throws Exception {
    SubscriptionPredicateTag tag = new SubscriptionPredicateTag();
    tag.setPageContext(pageContext);
    tag.setParent(panel);
    tag.setName(name);
    tag.setLabel(name + " label");
    tag.setTabPosition(tabPosition);
    tag.setQueryPredicateValue(query);
    tag.setPerformSearch(search);
    tag.setUrl("/search");
    // The "|"-separated pairs become "&amp;"-joined URL parameters: type=location&amp;max=20.
    tag.setQueryParameters("type=location|max=20");
    tag.doStartTag();
    tag.doEndTag();
  }

  private String render(String subscriptionId) throws Exception {
    return render(new SubscriptionPanelTag(), subscriptionId);
  }

  /**
   * Takes the panel as a parameter so one instance can be rendered twice.
   */
  private String render(SubscriptionPanelTag panel, String subscriptionId) throws Exception {
    panel.setPageContext(pageContext);
    panel.setTabCount(4);
    panel.setTabLabel("Event Attributes");
    panel.setSubscriptionId(subscriptionId);
    // Options are added after doStartTag and must survive to doEndTag. Device's selected value 0x1
    // marks core-router-1.
    assertEquals(Tag.EVAL_BODY_INCLUDE, panel.doStartTag());
    List<JspOption> options = new ArrayList<JspOption>();
    options.add(new JspOption("0x1", "core-router-1", false));
    options.add(new JspOption("0x2", "Edge-Switch-7", false));
    panel.getOptionMap().put("device", options);
    predicateTag(panel, "Severity", 1, false, false);
    predicateTag(panel, "Device", 2, true, false);
    predicateTag(panel, "Location", 3, false, true);
    predicateTag(panel, "Summary", 5, false, false);
    // No bean predicate has this name; the page shows "The value undeclared has not been defined".
    predicateTag(panel, "Undeclared", 6, false, false);
    assertEquals(Tag.EVAL_PAGE, panel.doEndTag());
    pageContext.getOut().flush();
    return ((MockHttpServletResponse)pageContext.getResponse()).getContentAsString();
  }

  @Test
  public void summaryJoinsPredicatesWithAndAndCutsLongSelections() throws Exception {
    String page = render("7");
    assertTrue(page.startsWith("<tab-content id=\"summary_tab\" label=\"Summary\">"));
    // The split length minus one counts occurrences; for example, "a summary_AND b" splits into
    // two parts, giving 1. Four joins are expected.
    assertEquals(4, page.split("summary_AND").length - 1);
    assertTrue(page.contains("<span class=\"predicate_data\">severity</span>\n<span class=\"summary_text italic\"> IS</span>\n"
        + "<span class=\"predicate_data\"> (critical, major</span>\n<span class=\"summary_text\">)</span>"));
    assertTrue(page.contains("<span class=\"predicate_data\"> (ANY</span>"));
    // The three Location values are cut at "Building B - Flo", followed by an ellipsis opening tab
    // 3. The next number is the tab count, which becomes 2 in selfSubscriptionDropsTabs.
    assertTrue(page.contains("<span class=\"predicate_data\"> (Building A - Floor 1, Building A - Floor 2, Building B - Flo</span>\n"
        + "<span class=\"elipse\" onclick=\"forms_showTab('attributes', 3, 4, '')\" >...</span>"));
    assertTrue(page.contains("<span class=\"predicate_data\"> (link &lt;down&gt;</span>"));
    // A predicate with nothing selected is left out of the summary.
    assertFalse(page.contains(">empty<"));
    assertTrue(page.contains("<span class=\"summary-item\">All Devices</span>"));
    assertTrue(page.contains("<span class=\"summary-item\">Network Operations</span>"));
    assertTrue(page.contains("Override User Device Timeframes:"));
    assertFalse(page.contains("Ignore Device Delays:"));
  }

  @Test
  public void predicateTabShowsListAndTextPredicates() throws Exception {
    String page = render("7");
    assertTrue(page.contains("<tab-content id=\"Event_Attributes\" label=\"Event Attributes\">"));
    assertTrue(page.contains("<select size=\"5\" multiple=\"0\" id=\"Severity_value\" name=\"Severity_value\">\n<option value=\"ANY\"\n"
        + ">-- ANY --</option>\n<option value=\"critical\" selected=\"selected\">critical</option>\n"
        + "<option value=\"major\" selected=\"selected\">major</option>\n<option value=\"minor\">minor</option>\n</select>"));
    assertTrue(page.contains(">-- ANY --</option>\n<option value=\"0x1\" selected=\"selected\">core-router-1</option>\n"
        + "<option value=\"0x2\">Edge-Switch-7</option>\n</select>"));
    assertTrue(page.contains("name=\"Location_value\">\n<option value=\"Building A - Floor 1\" selected=\"selected\">"));
    assertTrue(page.contains("<action-button id=\"locationButton\" class=\"floatLeft\" label=\"Select Location label\" "
        + "onclick=\"search('/subscription.do/search;jsessionid=" + request.getSession().getId()
        + "?type=location&amp;max=20', 'Location_value', document.getElementById('Location_value'));return false;\" />"));
    assertTrue(page.contains("<pulldown-select id=\"Summary_operator\" label=\"Summary label:\" force-label=\"true\" value=\"CONTAINS\">\n"
        + "<selection-item value=\"EQUALS\" label=\"EQUALS\" />\n<selection-item value=\"CONTAINS\" label=\"CONTAINS\" />\n"
        + "</pulldown-select>\n<span id=\"Summary_value_span\">\n"
        + "<input type=\"text\" size=\"20\" id=\"Summary_value\" name=\"Summary_value\" value=\"link &lt;down&gt;\"/>"));
    assertTrue(page.contains("<div class=\"system-msg-error\">Unexpected exception occurred: The value undeclared has not been defined"));
    assertFalse(page.contains("Category label"));
    assertTrue(page.contains("<tab-content id=\"pref_tab\" label=\"Preferences\">"));
    assertTrue(page.contains("<tab-content id=\"assigned_tab\" label=\"Assign\">\n<subscribed-recipients group-label=\"Recipients\" />"));
  }

  @Test
  public void selfSubscriptionDropsTabs() throws Exception {
    // Self-subscription with overrides and timeframe suppressed drops the targeting block and the
    // preferences tab.
    subscription.setSelfSubscription(true);
    subscription.setAllOverridesSuppressed(true);
    subscription.setTimeframeSuppressed(true);
    String page = render("7");
    assertTrue(page.contains("forms_showTab('attributes', 3, 2, '')"));
    assertFalse(page.contains("Targeting:"));
    assertFalse(page.contains("pref_tab"));
    // The Assign tab turns into a link carrying the subscription id.
    assertTrue(page.endsWith("<tab-content id=\"assigned_tab\" formsOnShow=\"redirectForm();\">\n"
        + "<tab-label><a href=\"SubscriptionMembers.do?subscriptionId=7\">Assign</a></tab-label>\n</tab-content>\n"));

    // A page context built on the servlet context alone has a new request and session, so the bean
    // is put back. Id "0" renders with no summary tab, ending after the attributes tab.
    pageContext = new MockPageContext(pageContext.getServletContext());
    pageContext.setAttribute("subscriptionBean", subscription, PageContext.SESSION_SCOPE);
    String newPage = render("0");
    assertTrue(newPage.startsWith("<tab-content id=\"Event_Attributes\""));
    assertTrue(newPage.endsWith("</multifield-grouping>\n</tab-content>\n"));
  }

  @Test
  public void reusedPanelRendersFromItsOwnSubscriptionAlone() throws Exception {
    // One panel rendered twice: once Device is removed, the second render must report it
    // undefined, so nothing from the first render carries over.
    SubscriptionPanelTag panel = new SubscriptionPanelTag();
    String undefinedDevice = "<div class=\"system-msg-error\">Unexpected exception occurred: The value device has not been defined";
    assertFalse(render(panel, "7").contains(undefinedDevice));
    List<PredicateBeanImpl> withoutDevice = new ArrayList<PredicateBeanImpl>(subscription.getListPredicates());
    withoutDevice.remove(1);
    subscription.setListPredicates(withoutDevice);
    // A fresh response keeps the outputs apart. Reusing the request keeps its session, where the
    // bean still sits.
    pageContext = new MockPageContext(pageContext.getServletContext(), request, new MockHttpServletResponse());
    assertTrue(render(panel, "7").contains(undefinedDevice));
  }
}
