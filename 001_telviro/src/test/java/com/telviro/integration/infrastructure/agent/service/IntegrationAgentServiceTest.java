package com.telviro.integration.infrastructure.agent.service;

import static com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse.IntegrationServiceResponseCode.*;
import static org.junit.Assert.*;

import com.invoqsystems.apex.exceptions.TelviRoNetworkException;
import com.invoqsystems.apex.model.agent.integration.IntegrationAgent;
import com.invoqsystems.apex.model.agent.integration.IntegrationAgentStatus;
import com.invoqsystems.apex.model.agent.integration.IntegrationService;
import com.invoqsystems.apex.model.agent.integration.IntegrationServiceStatus;
import com.invoqsystems.apex.services.IntegrationManagementService;
import com.invoqsystems.apex.web.exceptions.TelviRoTimeOutException;
import com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse.IntegrationServiceResponseCode;
import com.telviro.spectrum.data.SpectrumModel;
import com.telviro.stubs.agent.IntegrationAgentServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IntegrationAgentService.send() against the stand-in agent, one test per outcome a caller sees. */
public class IntegrationAgentServiceTest {

  @ClassRule
  public static TemporaryFolder data = new TemporaryFolder();

  private static IntegrationAgentServer agentServer;

  private final IntegrationService service = new IntegrationService();

  @BeforeClass
  public static void startAgent() throws Exception {
    Files.write(new File(data.getRoot(), "listModels.xml").toPath(), ("<list><com.telviro.spectrum.data.SpectrumModel>"
        + "<handle>0x100</handle><name>router-1</name></com.telviro.spectrum.data.SpectrumModel></list>").getBytes());
    agentServer = new IntegrationAgentServer(0, "secret", data.getRoot());
    agentServer.start();
  }

  @AfterClass
  public static void stopAgent() {
    agentServer.stop();
  }

  static IntegrationAgent agent(int port, String password) {
    IntegrationAgent agent = new IntegrationAgent();
    agent.setUrl("http://127.0.0.1:" + port + "/");
    agent.setPassword(password);
    agent.setServices(Collections.singletonMap("spectrum/models", IntegrationServiceStatus.ACTIVE));
    return agent;
  }

  static IntegrationAgent agent(String password) {
    return agent(agentServer.getPort(), password);
  }

  private IntegrationAgentService client(String action, IntegrationAgent... agents) {
    service.setCompany("Default Company");
    service.setName("models");
    service.setDomain("spectrum");
    service.setAgents(Arrays.asList(agents));
    IntegrationManagementService management = new IntegrationManagementService();
    management.setIntegrationServices(Collections.singletonList(service));
    IntegrationAgentService client = new IntegrationAgentService();
    client.setIntegrationManagementService(management);
    client.setActionName(action);
    client.setServiceName("models");
    client.setDomainName("spectrum");
    return client;
  }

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
    List<?> models = (List<?>)client("listModels", agent("secret")).send().getResponse();
    assertEquals(1, models.size());
    assertEquals("router-1", ((SpectrumModel)models.get(0)).getName());
    assertEquals("0x100", ((SpectrumModel)models.get(0)).getHandle());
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
    stale.setLastHeartbeat(0);
    IntegrationAgent inactive = agent("secret");
    inactive.setStatus(IntegrationAgentStatus.INACTIVE);
    IntegrationAgent notRunning = agent("secret");
    notRunning.setServices(Collections.singletonMap("spectrum/models", IntegrationServiceStatus.SUSPENDED));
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
    IntegrationAgentService client = client("echo", agent("wrong"));
    assertEquals(ERROR, client.send().getResponseCode());
    service.setAgents(Collections.singletonList(agent("secret")));
    assertEquals(SUCCESSFUL, client.send().getResponseCode());
  }

  @Test(expected = TelviRoNetworkException.class)
  public void refusedConnectionIsANetworkFailure() throws Exception {
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    closed.close();
    client("echo", agent(closed.getLocalPort(), "secret")).send();
  }

  @Test(expected = TelviRoTimeOutException.class)
  public void silentAgentTimesOut() throws Exception {
    ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    try {
      IntegrationAgentService client = client("echo", agent(silent.getLocalPort(), "secret"));
      client.setTimeout(500);
      client.send();
    } finally {
      silent.close();
    }
  }
}
