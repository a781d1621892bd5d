/*
 * Stand-in for the integration agent, the separate server program that takes the SOAP requests
 * of IntegrationAgentService: a small SOAP 1.1 over HTTP server on 127.0.0.1.
 *
 * For each IntegrationServiceRequest it checks apia_password, then answers an
 * IntegrationServiceRequestResponse whose first child is an XStream document: the file
 * ACTION.xml of its data folder when there is one, else the request's params read back as a map.
 */
package com.telviro.stubs.agent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IntegrationAgentServer implements HttpHandler {

  private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

  private final int port;
  private final String password;
  private final File dataDir;
  private HttpServer server;

  public IntegrationAgentServer(int port, String password, File dataDir) {
    this.port = port;
    this.password = password;
    this.dataDir = dataDir;
  }

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  /** The port it listens on, which the system chose when it was made with port 0. */
  public int getPort() {
    return server.getAddress().getPort();
  }

  public void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    String body;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
      String action = text(request, "actionName");
      XStream xstream = new XStream(new StaxDriver());
      xstream.alias("params", Map.class);
      Node paramsElement = request.getElementsByTagNameNS("*", "params").item(0);
      Object params = paramsElement != null ? xstream.fromXML(markup(paramsElement)) : null;
      System.out.println(action + " " + params);

      if (!password.equals(text(request, "apia_password"))) {
        status = 500;
        body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>Invalid password</faultstring></soapenv:Fault>";
      } else {
        File data = new File(dataDir, action + ".xml");
        String result = data.isFile() ? new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)
            : new XStream(new StaxDriver()).toXML(params);
        body = "<ap:IntegrationServiceRequestResponse xmlns:ap=\"http://www.telviro.com/webservices/schema\">"
            + result.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").trim() + "</ap:IntegrationServiceRequestResponse>";
      }
    } catch (Exception e) {
      status = 500;
      body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + e + "</faultstring></soapenv:Fault>";
    }
    byte[] envelope = ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body>" + body
        + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    exchange.sendResponseHeaders(status, envelope.length);
    OutputStream out = exchange.getResponseBody();
    out.write(envelope);
    out.close();
  }

  private static String text(Document document, String localName) {
    return document.getElementsByTagNameNS("*", localName).item(0).getTextContent();
  }

  private static String markup(Node node) throws Exception {
    StringWriter writer = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(writer));
    return writer.toString();
  }

  /** Runs the agent on its own: PORT PASSWORD DATA_DIR. */
  public static void main(String[] args) throws IOException {
    IntegrationAgentServer agent = new IntegrationAgentServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
    agent.start();
    System.out.println("Integration agent stand-in at http://127.0.0.1:" + agent.getPort() + "/");
  }
}
