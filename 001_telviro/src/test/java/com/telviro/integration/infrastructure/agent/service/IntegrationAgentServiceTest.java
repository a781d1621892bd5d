/*
 * Tests IntegrationAgentService.send() against the fixture's running agent, one test per response
 * code, returned payload or thrown exception. Every test builds its client through client(), which
 * also replaces the agent list of the shared service. The agents passed there are therefore the
 * only candidates for that send. Service status and agent lists are changed on the same object the
 * management service holds, so the next send sees the change.
 */
package com.telviro.integration.infrastructure.agent.service;

import static com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse.IntegrationServiceResponseCode.*;
import static org.junit.Assert.*;

import com.invoqsystems.apex.exceptions.TelviRoNetworkException;
import com.invoqsystems.apex.model.agent.integration.IntegrationAgent;
import com.invoqsystems.apex.model.agent.integration.IntegrationAgentStatus;
import com.invoqsystems.apex.model.agent.integration.IntegrationService;
import com.invoqsystems.apex.model.agent.integration.IntegrationServiceStatus;
import com.invoqsystems.apex.web.exceptions.TelviRoTimeOutException;
import com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse.IntegrationServiceResponseCode;
import com.telviro.spectrum.data.SpectrumModel;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

/** IntegrationAgentService.send() against the stand-in agent, one test per outcome a caller sees. */
public class IntegrationAgentServiceTest {

  /**
   * JUnit makes a new instance of this class for each test, so each test gets its own server and
   * data folder.
   */
  @Rule
  public AgentFixture agentFixture = new AgentFixture();

  /**
   * Read at construction, before before() runs; this works because the fixture creates its service
   * in a field initializer.
   */
  private final IntegrationService service = agentFixture.service;

  /**
   * The client finds the service by domain "spectrum" and name "models", the values the fixture
   * registered.
   */
  private IntegrationAgentService client(String action, IntegrationAgent... agents) {
    service.setAgents(Arrays.asList(agents));
    IntegrationAgentService client = new IntegrationAgentService();
    client.setIntegrationManagementService(agentFixture.management);
    client.setActionName(action);
    client.setServiceName("models");
    client.setDomainName("spectrum");
    return client;
  }

  private IntegrationAgent agent(String password) {
    return agentFixture.agent(password);
  }

  /**
   * One token per type (String, Integer, Float, Boolean), so the echo checks show each type
   * survives the round trip. A new map per call keeps the expected value separate from the one
   * sent.
   */
  private static Map<String, Object> typedTokens() {
    Map<String, Object> tokens = new HashMap<String, Object>();
    tokens.put("name", "router-1");
    tokens.put("count", 3);
    tokens.put("ratio", 1.5f);
    tokens.put("up", true);
    return tokens;
  }

  @Test
  public void sendEchoesTheTypedTokens() throws Exception {
    IntegrationAgentService client = client("echo", agent("secret"));
    client.setTokens(typedTokens());
    IntegrationServiceResponse response = client.send();
    assertEquals(SUCCESSFUL, response.getResponseCode());
    assertEquals(typedTokens(), response.getResponse());
  }

  @Test
  public void listResultFromTheDataFileIsDecodedIntoProjectObjects() throws Exception {
    // Four entries, including the duplicate 0x1, so send returns the list as decoded. Index 1 is
    // the second record written.
    List<?> models = (List<?>)client("listModels", agent("secret")).send().getResponse();
    assertEquals(4, models.size());
    assertEquals("Edge-Switch-7", ((SpectrumModel)models.get(1)).getName());
    assertEquals("0x2", ((SpectrumModel)models.get(1)).getHandle());
  }

  @Test(expected = ForbiddenClassException.class)
  public void replyOfATypeNeitherStandardNorTheProjectsIsNotBuilt() throws Exception {
    client("range", agent("secret")).send();
  }

  @Test
  public void unknownServiceIsUndefined() throws Exception {
    IntegrationAgentService client = client("echo", agent("secret"));
    client.setDomainName("other");
    assertEquals(UNDEFINED_SERVICE, client.send().getResponseCode());
  }

  @Test
  public void serviceStatusDecidesBeforeAnyAgentIsAsked() throws Exception {
    IntegrationAgentService client = client("echo", agent("secret"));
    // The two arrays are paired by index: INACTIVE gives INACTIVE_SERVICE, and so on.
    IntegrationServiceStatus[] statuses = { IntegrationServiceStatus.INACTIVE, IntegrationServiceStatus.SUSPENDED, IntegrationServiceStatus.SHUTDOWN };
    IntegrationServiceResponseCode[] codes = { INACTIVE_SERVICE, SUSPENDED_SERVICE, SERVICE_SHUTDOWN };
    for (int i = 0; i < statuses.length; i++) {
      service.setStatus(statuses[i]);
      assertEquals(codes[i], client.send().getResponseCode());
    }
  }

  @Test
  public void agentsThatCannotTakeTheRequestGiveNoAgent() throws Exception {
    IntegrationAgent stale = agent("secret");
    // A heartbeat of 0 makes the agent stale.
    stale.setLastHeartbeat(0);
    IntegrationAgent inactive = agent("secret");
    inactive.setStatus(IntegrationAgentStatus.INACTIVE);
    IntegrationAgent notRunning = agent("secret");
    notRunning.setServices(Collections.singletonMap("spectrum/models", IntegrationServiceStatus.SUSPENDED));
    // Three agents, each excluded for a different reason, leave no candidate.
    assertEquals(NO_AGENT, client("echo", stale, inactive, notRunning).send().getResponseCode());
  }

  @Test
  public void wrongPasswordOnTheOnlyAgentIsAnError() throws Exception {
    assertEquals(ERROR, client("echo", agent("wrong")).send().getResponseCode());
  }

  @Test
  public void failedAgentTriedFirstGivesFailoverWithTheResult() throws Exception {
    // The agent is picked at random: send until the failing one has been tried first.
    IntegrationServiceResponse response;
    // Both outcomes must carry the echoed tokens. The loop ends on the first non-SUCCESSFUL code
    // or after 60 tries.
    int tries = 0;
    do {
      IntegrationAgentService client = client("echo", agent("wrong"), agent("secret"));
      client.setTokens(typedTokens());
      response = client.send();
      assertEquals(typedTokens(), response.getResponse());
    } while (response.getResponseCode() == SUCCESSFUL && ++tries < 60);
    assertEquals(FAILOVER, response.getResponseCode());
  }

  @Test
  public void aFailedSendDoesNotMarkTheNextOne() throws Exception {
    // One client is reused for both sends, so any state from the failed send would show on the
    // second.
    IntegrationAgentService client = client("echo", agent("wrong"));
    assertEquals(ERROR, client.send().getResponseCode());
    service.setAgents(Collections.singletonList(agent("secret")));
    assertEquals(SUCCESSFUL, client.send().getResponseCode());
  }

  @Test(expected = TelviRoNetworkException.class)
  public void refusedConnectionIsANetworkFailure() throws Exception {
    // Binding and then closing leaves a loopback port that nothing listens on.
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    closed.close();
    client("echo", AgentFixture.agent(closed.getLocalPort(), "secret")).send();
  }

  @Test(expected = TelviRoTimeOutException.class)
  public void silentAgentTimesOut() throws Exception {
    // Bound but never accepted, so the connection gets no reply and only the timeout ends the
    // send.
    ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    try {
      IntegrationAgentService client = client("echo", AgentFixture.agent(silent.getLocalPort(), "secret"));
      client.setTimeout(500);
      client.send();
    } finally {
      silent.close();
    }
  }
}
