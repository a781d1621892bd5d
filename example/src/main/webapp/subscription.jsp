<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="org.springframework.web.context.support.WebApplicationContextUtils" %>
<%@ taglib uri="http://www.telviro.com/tags/integration" prefix="tv" %>
<jsp:useBean id="integrationAgentService" scope="session"
    class="com.telviro.integration.infrastructure.agent.service.IntegrationAgentService"/>
<%-- The platform puts the subscription being edited into the session. --%>
<% session.setAttribute("subscriptionBean",
       WebApplicationContextUtils.getRequiredWebApplicationContext(application).getBean("subscription")); %>
<html>
<head><title>Subscription panel</title></head>
<body>
<tv:subscriptionPanel tabCount="4" tabLabel="Event Attributes" subscriptionId="${param.subscriptionId}">
  <tv:integrationAgentServiceOption id="Device" action="listModels" service="models" domain="spectrum"
      keyField="handle" valueField="name" addToParent="true"/>
  <tv:subscriptionPredicate name="Severity" label="Severity" tabPosition="1"/>
  <tv:subscriptionPredicate name="Device" label="Device" tabPosition="2" queryPredicateValue="true"/>
  <tv:subscriptionPredicate name="Location" label="Location" tabPosition="3" performSearch="true"
      url="/searchLocation" queryParameters="type=location|max=20"/>
  <tv:subscriptionPredicate name="Category" label="Category" tabPosition="4"/>
  <tv:subscriptionPredicate name="Summary" label="Summary Text" tabPosition="5"/>
</tv:subscriptionPanel>
</body>
</html>
