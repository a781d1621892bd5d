<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://www.telviro.com/tags/integration" prefix="tv" %>
<%-- The platform keeps one IntegrationAgentService in each session. --%>
<jsp:useBean id="integrationAgentService" scope="session"
    class="com.telviro.integration.infrastructure.agent.service.IntegrationAgentService"/>
<html>
<head><title>Integration agent service tags</title></head>
<body>
<h1>integrationAgentService</h1>
<tv:integrationAgentService action="${param.action}" service="${param.service}" domain="${param.domain}">
  <tv:argument name="node" type="string">${param.node}</tv:argument>
  <tv:argument name="count" type="int">${empty param.count ? 1 : param.count}</tv:argument>
  <tv:argument name="ratio" type="float">${empty param.ratio ? 0.5 : param.ratio}</tv:argument>
  <tv:argument name="up" type="boolean">${param.up}</tv:argument>
</tv:integrationAgentService>
<p>Response code: <b>${result.responseCode}</b></p>
<p>Response: <code>${result.response}</code></p>

<h1>integrationAgentServiceFiltered</h1>
<tv:integrationAgentServiceFiltered action="${param.action}" service="${param.service}" domain="${param.domain}"
    valueField="${empty param.valueField ? 'name' : param.valueField}"
    filterOperator="${param.filterOperator}" filterValue="${param.filterValue}"/>
<p>Filtered result: <code>${result}</code></p>

<h1>integrationAgentServiceOption</h1>
<select name="options" size="6">
<tv:integrationAgentServiceOption action="${param.action}" service="${param.service}" domain="${param.domain}"
    keyField="${empty param.keyField ? 'handle' : param.keyField}"
    valueField="${empty param.valueField ? 'name' : param.valueField}"
    selectedValue="${param.selectedValue}" sorted="${param.sorted != 'false'}"
    allowDuplicates="${param.allowDuplicates == 'true'}" doNotRun="${param.doNotRun == 'true'}"/>
</select>
</body>
</html>
