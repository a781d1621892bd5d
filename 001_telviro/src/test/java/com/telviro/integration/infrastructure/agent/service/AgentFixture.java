/*
 * Test rule that writes two reply files into a temporary folder, starts an IntegrationAgentServer
 * on that folder with password "secret", and wires one IntegrationService into an
 * IntegrationManagementService. before() creates the folder before anything reads its root and
 * starts the server before any agent URL is built from its port. after() stops the server, then
 * deletes the folder. The static agent(port, password) lets tests aim at ports no server answers
 * on, while the instance overload uses the running server's port.
 */
package com.telviro.integration.infrastructure.agent.service;

import com.invoqsystems.apex.model.agent.integration.IntegrationAgent;
import com.invoqsystems.apex.model.agent.integration.IntegrationService;
import com.invoqsystems.apex.model.agent.integration.IntegrationServiceStatus;
import com.invoqsystems.apex.services.IntegrationManagementService;
import com.telviro.stubs.agent.IntegrationAgentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The stand-in agent on a free local port with password "secret", and the service "models" of
 * domain "spectrum" that it runs. Action listModels answers four models, one of them twice;
 * action range answers a commons-lang IntRange.
 */
public class AgentFixture extends ExternalResource {

  private final TemporaryFolder data = new TemporaryFolder();

  private IntegrationAgentServer server;

  public final IntegrationService service = new IntegrationService();

  public final IntegrationManagementService management = new IntegrationManagementService();

  protected void before() throws Throwable {
    data.create();
    // Handle 0x1 appears twice and the order is 0x1, 0x2, 0x1, 0x3, which the de-duplication and
    // unsorted option tests depend on.
    Files.write(new File(data.getRoot(), "listModels.xml").toPath(), ("<list>" + model("0x1", "core-router-1")
        + model("0x2", "Edge-Switch-7") + model("0x1", "core-router-1") + model("0x3", "branch-router") + "</list>").getBytes());
    // IntRange is a commons-lang type, neither standard nor the project's, and is used by the test
    // that expects ForbiddenClassException.
    Files.write(new File(data.getRoot(), "range.xml").toPath(),
        "<org.apache.commons.lang.math.IntRange><min>1</min><max>3</max></org.apache.commons.lang.math.IntRange>".getBytes());
    // Port 0 lets the system choose a free port, and getPort() reports it afterwards.
    server = new IntegrationAgentServer(0, "secret", data.getRoot());
    server.start();
    service.setCompany("Default Company");
    service.setName("models");
    service.setDomain("spectrum");
    service.setAgents(Collections.singletonList(agent("secret")));
    management.setIntegrationServices(Collections.singletonList(service));
  }

  private static String model(String handle, String name) {
    return "<com.telviro.spectrum.data.SpectrumModel><handle>" + handle + "</handle><name>" + name
        + "</name></com.telviro.spectrum.data.SpectrumModel>";
  }

  protected void after() {
    server.stop();
    data.delete();
  }

  public static IntegrationAgent agent(int port, String password) {
    IntegrationAgent agent = new IntegrationAgent();
    agent.setUrl("http://127.0.0.1:" + port + "/");
    agent.setPassword(password);
    // The key joins domain and service name as "spectrum/models" to match the service set in
    // before(). A status other than ACTIVE here makes the agent unusable for that service.
    agent.setServices(Collections.singletonMap("spectrum/models", IntegrationServiceStatus.ACTIVE));
    return agent;
  }

  public IntegrationAgent agent(String password) {
    return agent(server.getPort(), password);
  }
}
