/*
 * Sends one named action with its token map to an integration agent over SOAP and turns the reply
 * into an IntegrationServiceResponse. A caller fills the fields through the setters, then calls
 * send. send looks the service up by company, service and domain, and stops with a status code if
 * the service is missing or not running. Otherwise it tries the service's agents one at a time, in
 * random order, until one answers; each attempt builds the request payload, posts it with Axis2
 * and deserializes the reply body with XStream. The failover flag and the settings are instance
 * fields, so every send on one instance reads and resets the same state.
 */
package com.telviro.integration.infrastructure.agent.service;

import com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse.IntegrationServiceResponseCode;
import com.invoqsystems.apex.exceptions.TelviRoDatabaseException;
import com.invoqsystems.apex.exceptions.TelviRoException;
import com.invoqsystems.apex.exceptions.TelviRoNetworkException;
import com.invoqsystems.apex.model.agent.integration.IntegrationAgent;
import com.invoqsystems.apex.model.agent.integration.IntegrationAgentStatus;
import com.invoqsystems.apex.model.agent.integration.IntegrationService;
import com.invoqsystems.apex.model.agent.integration.IntegrationServiceStatus;
import com.invoqsystems.apex.services.IntegrationManagementService;
import com.invoqsystems.apex.web.exceptions.TelviRoTimeOutException;
import com.invoqsystems.foundation.httpclient.ssl.EasySSLProtocolSocketFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.om.util.StAXUtils;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.springframework.dao.DataAccessException;
import org.springframework.transaction.TransactionException;

public class IntegrationAgentService { 
  
  private static final Logger log = Logger.getLogger(IntegrationAgentService.class);

  public static final String INTEGRATION_AGENT_SERVICE = "integrationAgentService";
  
  private IntegrationManagementService integrationManagementService;
  
  /**
   * Set once any agent attempt in the current send raises an AxisFault; send uses it to choose
   * FAILOVER over SUCCESSFUL and ERROR over NO_AGENT.
   */
  private boolean requestFailed;
  
  private String actionName;
  
  /**
   * Used in the service lookup unless a caller sets another company.
   */
  private String companyName = "Default Company";
  
  private String serviceName;
  
  private String domainName;
  
  private Map<String, Object> tokens;
  
  /**
   * Call timeout in milliseconds for each agent request; zero leaves the Axis2 client's own
   * timeout in place.
   */
  private long timeout;
  
  /**
   * Returns a status-only response when the service is unusable, otherwise the first agent reply
   * that arrives. With two usable agents, where the first faults with no known cause and the
   * second answers, the result is FAILOVER with the second reply. If both fault, the loop ends and
   * ERROR is returned. A service whose agent list is empty also gets ERROR, since the loop never
   * runs.
   */
  public IntegrationServiceResponse send() throws TelviRoDatabaseException, TelviRoException  {
    
    log.debug("Submitting external request: " + actionName + " on " + serviceName + " in " + domainName);
    // Must be cleared here because the flag keeps its value from earlier calls on the same
    // instance.
    requestFailed = false;
    
    IntegrationService service = getIntegrationService();
    IntegrationServiceResponse esr = checkServiceStatus(service);
    if (esr != null) {
      return esr;
    }
    
    // A copy, so removing drawn agents leaves the service's own collection unchanged.
    List<IntegrationAgent> agents = new ArrayList<IntegrationAgent>(service.getAgents());
    
    while (!agents.isEmpty()) {
      IntegrationAgent agent = getIntegrationAgent(agents);
      // Null means every remaining agent was stale, inactive or not active for this domain and
      // service.
      if (agent == null) {
        if (requestFailed) {
          return new IntegrationServiceResponse(IntegrationServiceResponseCode.ERROR);
        } else {
          return new IntegrationServiceResponse(IntegrationServiceResponseCode.NO_AGENT);
        }
      }
      
      try {
        OMElement response = sendReceive(agent, constructRequest(agent.getPassword()));
        
        if (requestFailed) {
          return new IntegrationServiceResponse(parseResult(response), IntegrationServiceResponseCode.FAILOVER);
        } else {
          return new IntegrationServiceResponse(parseResult(response), IntegrationServiceResponseCode.SUCCESSFUL);
        }
      } catch (AxisFault e) {
        processAxisFault(e);
      }
    }

    return new IntegrationServiceResponse(IntegrationServiceResponseCode.ERROR);
  }

  /**
   * Wraps the Hibernate, Spring data-access and transaction exceptions from the lookup in
   * TelviRoDatabaseException, keeping only the message; a null result is passed on for
   * checkServiceStatus to report.
   */
  private IntegrationService getIntegrationService() throws TelviRoDatabaseException {
    IntegrationService service = null;
    
    try {
      service = integrationManagementService.getIntegrationService(companyName, serviceName, domainName);
    } catch (HibernateException e) {
      throw new TelviRoDatabaseException(e.getMessage());
    } catch (DataAccessException e) {
      throw new TelviRoDatabaseException(e.getMessage());
    } catch (TransactionException e) {
      throw new TelviRoDatabaseException(e.getMessage());
    } 
    
    return service;
  }

  /**
   * Returns null when the service exists and is not INACTIVE, SUSPENDED or SHUTDOWN; any other
   * status lets send go on to the agents.
   */
  private IntegrationServiceResponse checkServiceStatus(IntegrationService service) {
    if (service == null) {
      return new IntegrationServiceResponse(IntegrationServiceResponseCode.UNDEFINED_SERVICE);
    }
    
    if (service.getStatus() == IntegrationServiceStatus.INACTIVE) {
      return new IntegrationServiceResponse(IntegrationServiceResponseCode.INACTIVE_SERVICE);
    }
    
    if (service.getStatus() == IntegrationServiceStatus.SUSPENDED) {
      return new IntegrationServiceResponse(IntegrationServiceResponseCode.SUSPENDED_SERVICE);
    }
    
    if (service.getStatus() == IntegrationServiceStatus.SHUTDOWN) {
      return new IntegrationServiceResponse(IntegrationServiceResponseCode.SERVICE_SHUTDOWN);
    }
    
    return null;
  }
  
  /**
   * Draws agents at random and removes each from the list whether or not it is usable, so each
   * agent is tried at most once per send. The index is ceil(size * random) - 1: with 3 agents and
   * random 0.5, ceil(1.5) - 1 = 1 picks the middle one. An agent is kept only if its heartbeat is
   * fresh and it is ACTIVE both overall and for this domain and service; null is returned once the
   * list runs out.
   */
  private IntegrationAgent getIntegrationAgent(List<IntegrationAgent> agents) {
    IntegrationAgent agent = null;
    
    while (agent == null && !agents.isEmpty()) {
      int numOfAgents = agents.size();
      double rand = Math.random();
      int targetAgent = (int) Math.ceil(numOfAgents * rand) - 1;
      agent = agents.remove(targetAgent);
      
      if (agent.isHeartbeatStale() || agent.getStatus() != IntegrationAgentStatus.ACTIVE) {
        agent = null;
      } else if (agent.getStatus(domainName, serviceName) != IntegrationServiceStatus.ACTIVE) {
        agent = null;
      }
    }

    return agent;
  }

  /**
   * Builds an IntegrationServiceRequest element in the ap namespace with three children in this
   * order: actionName, the serialized tokens, and apia_password. The token field is written by
   * XStream as XML text, with params as the alias for Map. That text is parsed back into an Axiom
   * tree, and its root is moved into the ap namespace. A stream error while parsing becomes a
   * TelviRoException.
   */
  private OMElement constructRequest(String password) throws TelviRoException {
    OMFactory factory = OMAbstractFactory.getOMFactory();
    OMNamespace apNameSpace = factory.createOMNamespace("http://www.telviro.com/webservices/schema", "ap");
    
    OMElement payload = factory.createOMElement("IntegrationServiceRequest", apNameSpace);
    payload.declareDefaultNamespace("http://www.telviro.com/webservices/schema");
    OMElement action = factory.createOMElement("actionName", apNameSpace);
    action.setText(actionName);
    OMElement pass = factory.createOMElement("apia_password", apNameSpace);
    pass.setText(password);

    QNameMap qNameMap = new QNameMap();
    qNameMap.setDefaultNamespace("http://www.telviro.com/webservices/schema");    
    XStream xstream = new XStream(new StaxDriver(qNameMap));
    // Without references, an object that appears twice in the token map is written out in full
    // each time.
    xstream.setMode(XStream.NO_REFERENCES);
    xstream.alias("params", Map.class);
    
    OMElement params = null;
    try {
      StAXOMBuilder builder = new StAXOMBuilder(factory, StAXUtils.createXMLStreamReader(new StringReader(
          xstream.toXML(tokens))));
      params = builder.getDocumentElement();
      params.setNamespace(apNameSpace);
    } catch (XMLStreamException e) {
      throw new TelviRoException(e);
    }
    
    payload.addChild(action);
    payload.addChild(params);
    payload.addChild(pass);

    return payload;
  }

  /**
   * Posts the payload to the agent's URL for this domain and service with SOAP action
   * urn:IntegrationServiceRequest and blocks for the reply; transport failures surface as
   * AxisFault for send to handle.
   */
  private OMElement sendReceive(IntegrationAgent agent, OMElement payload) throws AxisFault {
    EndpointReference targetEPR = new EndpointReference(agent.getUrl(domainName, serviceName));
    Options options = new Options();
    options.setTo(targetEPR);
    options.setAction("urn:IntegrationServiceRequest");
    // https addresses get a custom protocol handler built on EasySSLProtocolSocketFactory on port
    // 443.
    if (targetEPR.getAddress().startsWith("https")) {
      Protocol easySSLProtocol = new Protocol("https", new EasySSLProtocolSocketFactory(), 443);
      options.setProperty("CUSTOM_PROTOCOL_HANDLER", easySSLProtocol);
    }
    
    if (timeout != 0) {
      options.setTimeOutInMilliSeconds(timeout);
    }
    
    ServiceClient serviceClient = new ServiceClient();
    serviceClient.setOptions(options);
    
    try {
      // The reply is read in full before its connection and the client's configuration are released.
      OMElement response = serviceClient.sendReceive(payload);
      response.build();
      return response;
    } finally {
      serviceClient.cleanupTransport();
      serviceClient.cleanup();
    }
  }
 
  /**
   * Marks the send as failed. It throws TelviRoTimeOutException for a fault code of
   * Server.ServiceTimeoutException or a SocketTimeoutException cause, and TelviRoNetworkException
   * for a ConnectException cause. The cause is checked only when the fault has no fault code.
   * These exceptions leave a method with no throws clause, so they are unchecked and end send at
   * once; any other fault returns normally and send tries the next agent.
   */
  private void processAxisFault(AxisFault axisFault) {
    requestFailed = true;

    if (axisFault.getFaultCode() != null) {
      if (axisFault.getFaultCode().getLocalPart().equals("Server.ServiceTimeoutException")) {
        throw new TelviRoTimeOutException();
      }
    } else if (axisFault.getCause() != null) {
      if (axisFault.getCause() instanceof SocketTimeoutException) {
        throw new TelviRoTimeOutException();
      } else if (axisFault.getCause() instanceof ConnectException) {
        throw new TelviRoNetworkException();
      }
    }
  }

  /**
   * Follows the chain of first child elements from the reply down to the
   * IntegrationServiceRequestResponse element and deserializes that element's first child.
   */
  private Object parseResult(OMElement response) {
    while (response != null && !response.getLocalName().equals("IntegrationServiceRequestResponse")) {
       response = response.getFirstElement();
      
    }
    
    return parseElement(response.getFirstElement());
  }
  
  private Object parseElement(OMElement element) {
    XStream xstream = new XStream(new StaxDriver());
    // Only the standard types and the project's own classes are built from an agent's reply.
    XStream.setupDefaultSecurity(xstream);
    xstream.allowTypesByWildcard(new String[] {"com.telviro.**"});
    
    // The element is turned back into XML text and read by XStream, so the result's class is
    // whichever allowed class the XML names.
    return xstream.fromXML(element.toString());
  }
  
  public void setIntegrationManagementService(IntegrationManagementService integrationManagementService) {
    this.integrationManagementService = integrationManagementService;
  }

  public IntegrationManagementService getIntegrationManagementService() {
    return integrationManagementService;
  }
  
  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public String getActionName() {
    return actionName;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  public String getCompanyName() {
    return companyName;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  public String getServiceName() {
    return serviceName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public String getDomainName() {
    return domainName;
  }

  public void setTokens(Map<String, Object> tokens) {
    this.tokens = tokens;
  }

  /**
   * Creates an empty HashMap on first use so addToken always has a map; constructRequest reads the
   * field directly, not through this getter.
   */
  public Map<String, Object> getTokens() {
    if (tokens == null) {
      tokens = new HashMap<String, Object>();
    }
    return tokens;
  }
  
  public void addToken(String key, String value) {
    getTokens().put(key, value);
  }

  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  public long getTimeout() {
    return timeout;
  }
}
