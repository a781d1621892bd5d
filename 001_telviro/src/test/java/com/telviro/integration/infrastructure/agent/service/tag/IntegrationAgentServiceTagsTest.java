/*
 * Tests the integration agent service tags by calling their lifecycle methods in the JSP
 * container's order on a MockPageContext. setUp puts a Spring context holding the fixture's
 * management service into the servlet context and an IntegrationAgentService into the session.
 * run() drives one tag and returns the page attribute "result". output() returns what the tags
 * wrote. Nested tags get their parent through tag(), so options and arguments reach the enclosing
 * tag.
 */
package com.telviro.integration.infrastructure.agent.service.tag;

import static com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse.IntegrationServiceResponseCode.SUCCESSFUL;
import static org.junit.Assert.*;

import com.invoqsystems.apex.model.agent.integration.IntegrationServiceStatus;
import com.telviro.integration.infrastructure.agent.service.AgentFixture;
import com.telviro.integration.infrastructure.agent.service.IntegrationAgentService;
import com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse;
import com.telviro.integration.infrastructure.subscription.tag.SubscriptionPanelTag;
import com.telviro.spectrum.data.SpectrumModel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/** The integration agent service tags, called as the JSP container calls them, against the stand-in agent. */
public class IntegrationAgentServiceTagsTest {

  /**
   * Per-test agent and data files, as in IntegrationAgentServiceTest.
   */
  @Rule
  public AgentFixture agentFixture = new AgentFixture();

  private MockPageContext pageContext;

  @Before
  public void setUp() {
    MockServletContext servletContext = new MockServletContext();
    StaticWebApplicationContext wac = new StaticWebApplicationContext();
    wac.getBeanFactory().registerSingleton("webIntegrationManagementService", agentFixture.management);
    wac.refresh();
    servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
    pageContext = new MockPageContext(servletContext);
    // The session service the tags send with; removing it makes the tags throw JspTagException
    // (see noServiceInTheSessionIsRefused).
    pageContext.setAttribute(IntegrationAgentService.INTEGRATION_AGENT_SERVICE, new IntegrationAgentService(), PageContext.SESSION_SCOPE);
  }

  /**
   * Generic so callers keep the subtype and can set option- or filter-specific fields afterwards.
   */
  private <T extends IntegrationAgentServiceTag> T tag(T tag, String action, Tag parent) {
    tag.setPageContext(pageContext);
    tag.setParent(parent);
    tag.setAction(action);
    tag.setService("models");
    tag.setDomain("spectrum");
    return tag;
  }

  private Object run(IntegrationAgentServiceTag tag) throws Exception {
    assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
    assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
    return pageContext.getAttribute("result");
  }

  /**
   * Runs an ArgumentTag through a body tag's calls in container order, with the body text as the
   * value and type naming its conversion. The parent must already be started so the argument has a
   * tag to go to.
   */
  private void argument(Tag parent, String name, String type, String body) throws Exception {
    ArgumentTag argument = new ArgumentTag();
    argument.setPageContext(pageContext);
    argument.setParent(parent);
    argument.setName(name);
    argument.setType(type);
    argument.doStartTag();
    argument.setBodyContent(new MockBodyContent(body, (HttpServletResponse)pageContext.getResponse()));
    argument.doInitBody();
    argument.doAfterBody();
    argument.doEndTag();
  }

  /**
   * The page writer buffers, so it is flushed before the response content is read.
   */
  private String output() throws Exception {
    pageContext.getOut().flush();
    return ((MockHttpServletResponse)pageContext.getResponse()).getContentAsString();
  }

  @Test
  public void typedArgumentsReachTheAgent() throws Exception {
    IntegrationAgentServiceTag tag = tag(new IntegrationAgentServiceTag(), "echo", null);
    // The parent starts before its arguments and ends after them; the send happens at doEndTag.
    tag.doStartTag();
    argument(tag, "node", "string", "router-1");
    argument(tag, "count", "int", "3");
    argument(tag, "ratio", "float", "1.5");
    // "TRUE" arrives as Boolean true, so the boolean conversion ignores case.
    argument(tag, "up", "boolean", "TRUE");
    tag.doEndTag();

    IntegrationServiceResponse response = (IntegrationServiceResponse)pageContext.getAttribute("result");
    assertEquals(SUCCESSFUL, response.getResponseCode());
    Map<String, Object> expected = new HashMap<String, Object>();
    expected.put("node", "router-1");
    expected.put("count", 3);
    expected.put("ratio", 1.5f);
    expected.put("up", true);
    assertEquals(expected, response.getResponse());
    // A successful send writes nothing to the page.
    assertEquals("", output());
  }

  @Test
  public void failuresAreWrittenAsStatusMessages() throws Exception {
    // Three failures in turn. Their messages appear in this order: undefined service as a warning,
    // suspended service and network failure as errors.
    IntegrationAgentServiceTag undefined = tag(new IntegrationAgentServiceTag(), "echo", null);
    undefined.setDomain("other");
    run(undefined);
    agentFixture.service.setStatus(IntegrationServiceStatus.SUSPENDED);
    run(tag(new IntegrationAgentServiceTag(), "echo", null));
    // Status goes back to ACTIVE so the third case reaches the agent and fails on the network.
    agentFixture.service.setStatus(IntegrationServiceStatus.ACTIVE);
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    closed.close();
    agentFixture.service.setAgents(Collections.singletonList(AgentFixture.agent(closed.getLocalPort(), "secret")));
    IntegrationServiceResponse response = (IntegrationServiceResponse)run(tag(new IntegrationAgentServiceTag(), "echo", null));

    // A network failure still stores a response in "result", but with no payload.
    assertNull(response.getResponse());
    assertEquals("<div class=\"msg-warning\">Undefined service</div><div class=\"msg-error\">Suspended service</div>"
        + "<div class=\"msg-error\">Network failure</div>", output());
  }

  @Test(expected = JspTagException.class)
  public void noServiceInTheSessionIsRefused() throws Exception {
    pageContext.removeAttribute(IntegrationAgentService.INTEGRATION_AGENT_SERVICE, PageContext.SESSION_SCOPE);
    run(tag(new IntegrationAgentServiceTag(), "echo", null));
  }

  @Test
  public void filterOperatorsMatchTheValueFieldIgnoringCase() throws Exception {
    // Each row holds the operator, the filter value and the expected names, with operators in
    // mixed case. For example, LIKE "Router" matches the two core-router-1 entries and
    // branch-router as a substring, case ignored. STARTS WITH "CORE" keeps both duplicates, so the
    // filtered tag does not de-duplicate.
    String[][] cases = {
        { "STARTS WITH", "CORE", "[core-router-1, core-router-1]" },
        { "ends with", "-7", "[Edge-Switch-7]" },
        { "MATCHES", "edge-switch-7", "[Edge-Switch-7]" },
        { "LIKE", "Router", "[core-router-1, core-router-1, branch-router]" } };
    for (String[] filter : cases) {
      IntegrationAgentServiceFilteredTag tag = tag(new IntegrationAgentServiceFilteredTag(), "listModels", null);
      tag.setValueField("name");
      tag.setFilterOperator(filter[0]);
      tag.setFilterValue(filter[1]);
      List<String> names = new ArrayList<String>();
      for (Object model : (List<?>)run(tag)) {
        names.add(((SpectrumModel)model).getName());
      }
      // The operator is the assertion message, so a failure names its case.
      assertEquals(filter[0], filter[2], names.toString());
    }
  }

  /**
   * handle becomes the submitted option value and name the shown text.
   */
  private IntegrationAgentServiceOptionTag optionTag(Tag parent) {
    IntegrationAgentServiceOptionTag tag = tag(new IntegrationAgentServiceOptionTag(), "listModels", parent);
    tag.setKeyField("handle");
    tag.setValueField("name");
    return tag;
  }

  @Test
  public void optionsAreSortedWithoutDuplicatesAndMarkTheSelectedValue() throws Exception {
    IntegrationAgentServiceOptionTag tag = optionTag(null);
    // Matched against the shown name with case ignored, so Edge-Switch-7 is marked. Output is
    // sorted by name ignoring case (branch, core, Edge), and the second 0x1 is dropped through
    // JspOption equality.
    tag.setSelectedValue("EDGE-SWITCH-7");
    run(tag);
    assertEquals("<option value=\"0x3\">branch-router</option>\n<option value=\"0x1\">core-router-1</option>\n"
        + "<option value=\"0x2\" selected=\"selected\">Edge-Switch-7</option>\n", output());
  }

  @Test
  public void optionsKeepDuplicatesAndOrderWhenAsked() throws Exception {
    IntegrationAgentServiceOptionTag tag = optionTag(null);
    // Both switches off the defaults, so all four options come out in data-file order.
    tag.setAllowDuplicates(true);
    tag.setSorted(false);
    run(tag);
    assertEquals("<option value=\"0x1\">core-router-1</option>\n<option value=\"0x2\">Edge-Switch-7</option>\n"
        + "<option value=\"0x1\">core-router-1</option>\n<option value=\"0x3\">branch-router</option>\n", output());
  }

  @Test
  public void optionsGoToTheEnclosingPanelUnderTheirId() throws Exception {
    SubscriptionPanelTag panel = new SubscriptionPanelTag();
    IntegrationAgentServiceOptionTag tag = optionTag(panel);
    // Id "Device" is stored under the key "device" in the panel's option map.
    tag.setId("Device");
    tag.setAddToParent(true);
    run(tag);
    // JspOption equality ignores selected, so the list compares on id and value only.
    assertEquals(Arrays.asList(new JspOption("0x3", "branch-router", false), new JspOption("0x1", "core-router-1", false),
        new JspOption("0x2", "Edge-Switch-7", false)), panel.getOptionMap().get("device"));
    // Options given to the parent are not also written to the page.
    assertEquals("", output());
  }

  @Test
  public void doNotRunSendsNothing() throws Exception {
    IntegrationAgentServiceOptionTag tag = optionTag(null);
    // No send, so "result" stays null and nothing is written.
    tag.setDoNotRun(true);
    assertNull(run(tag));
    assertEquals("", output());
  }
}
