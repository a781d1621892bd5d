/*
 * A JSP tag sends a request through an IntegrationAgentService found in the session and stores the
 * response in the page attribute "result". The tag body is processed first, and all the work
 * happens in doEndTag, and only when action, service and domain are all set. doEndTag gives the
 * session service a Spring-managed management bean, the names and the argument map, then calls
 * getResult. getResult sends the request and writes an HTML message div to the page for each
 * failure or non-success code. getValue is a separate reflective getter helper whose Method cache
 * is reset at every doStartTag.
 */
package com.telviro.integration.infrastructure.agent.service.tag;

import static com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse.IntegrationServiceResponseCode.*;

import com.telviro.integration.infrastructure.agent.service.IntegrationAgentService;
import com.telviro.integration.infrastructure.agent.service.IntegrationServiceResponse;
import com.invoqsystems.apex.exceptions.TelviRoDatabaseException;
import com.invoqsystems.apex.exceptions.TelviRoException;
import com.invoqsystems.apex.exceptions.TelviRoNetworkException;
import com.invoqsystems.apex.services.IntegrationManagementService;
import com.invoqsystems.apex.web.exceptions.TelviRoTimeOutException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class IntegrationAgentServiceTag extends TagSupport
{
    static final long serialVersionUID = 0L;

    private String action;
    private String service;
    private String domain;
    private String company;
    private Map<String, Object> arguments;
    /**
     * Cached getter Methods, keyed only by the getter name such as "getStatus", and filled by
     * getValue.
     */
    private Map<String, Method> methodMap = new HashMap<String, Method>();

    public int doStartTag()
    {
        // Starts each tag use with an empty cache, so lookups from an earlier use of this instance
        // are not carried over.
        methodMap = new HashMap<String, Method>();
        // The body is evaluated and written straight to the page before doEndTag runs.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag()
    throws JspTagException
    {
        // If action, service or domain is null the tag does nothing and the page continues;
        // company is optional.
        if (this.action != null && this.service != null && this.domain != null)
        {
            IntegrationAgentService integrationService =
                (IntegrationAgentService) pageContext.getAttribute("integrationAgentService", PageContext.SESSION_SCOPE);

            // A missing session service stops the page with an exception rather than writing a
            // message div.
            if (integrationService == null)
            {
                throw new JspTagException("Unauthorized access.  Unable to find SubscriptionIntegrationService to submit request.");
            }
            
            // Get Handle to IntegrationManagementService           
            WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext());
            // The bean is looked up by name on every tag use; getRequiredWebApplicationContext
            // throws IllegalStateException if no root web context exists.
            IntegrationManagementService integrationManagementService = (IntegrationManagementService)wac.getBean("webIntegrationManagementService");
            integrationService.setIntegrationManagementService(integrationManagementService);
    
            integrationService.setActionName(this.action);
            integrationService.setServiceName(this.service);
            integrationService.setDomainName(this.domain);
    
            if (this.company != null)
            {
                integrationService.setCompanyName(this.company);
            }
    
            // getArguments never returns null, so the service receives an empty map when no
            // arguments were set.
            integrationService.setTokens(this.getArguments());
    
            try
            {
                // getResult always returns a response object, even when sending failed, so
                // "result" is set whenever this branch runs.
                pageContext.setAttribute("result", getResult(integrationService));
                return EVAL_PAGE;
            }
            catch (IOException e)
            {
                // Only an IOException from writing a message to the page reaches here.
                throw new JspTagException(e);
            }
        }

        return EVAL_PAGE;
    }

    /**
     * Issues the request
     * @param integrationService submits the request
     * @return the response
     * @throws IOException
     */
    private IntegrationServiceResponse getResult(IntegrationAgentService integrationService)
    throws IOException
    {
        JspWriter out = pageContext.getOut();

        // This placeholder is returned if send throws, so the caller still gets a non-null
        // response; checkResponse is skipped in that case.
        IntegrationServiceResponse response = new IntegrationServiceResponse(null);
        try
        {
            response = integrationService.send();

            checkResponse(response);
        }
        catch (TelviRoDatabaseException e)
        {
            out.write("<div class=\"msg-error\">Unable to connect to the database</div>");
        }
        catch (TelviRoNetworkException e)
        {
            out.write("<div class=\"msg-error\">Network failure</div>");
        }
        catch (TelviRoTimeOutException e)
        {
            out.write("<div class=\"msg-error\">Network time out</div>");
        }
        catch (TelviRoException e)
        {
            // Any TelviRoException not matched by the more specific catches above is reported as a
            // request-forming failure.
            out.write("<div class=\"msg-error\">Unable to form the request</div>");
        }

        return response;
    }

    /**
     * Prints the responses to the screen
     * @param response the agent response
     * @throws IOException
     */
    private void checkResponse(IntegrationServiceResponse response)
    throws IOException
    {
        JspWriter out = pageContext.getOut();

        // Codes are tested in order and at most one div is written: a warning style for undefined
        // or inactive services, and an error style for the rest.
        if (response.getResponseCode() == UNAUTHORIZED)
        {
            out.write("<div class=\"msg-error\">Unauthorized</div>");
        }
        else if (response.getResponseCode() == UNDEFINED_SERVICE)
        {
            out.write("<div class=\"msg-warning\">Undefined service</div>");
        }
        else if (response.getResponseCode() == INACTIVE_SERVICE)
        {
            out.write("<div class=\"msg-warning\">Inactive service</div>");
        }
        else if (response.getResponseCode() == SUSPENDED_SERVICE)
        {
            out.write("<div class=\"msg-error\">Suspended service</div>");
        }
        else if (response.getResponseCode() == SERVICE_SHUTDOWN)
        {
            out.write("<div class=\"msg-error\">Service shutdown</div>");
        }
        else if (response.getResponseCode() == NO_AGENT)
        {
            out.write("<div class=\"msg-error\">No agent</div>");
        }
        else if (response.getResponseCode() == FAILOVER)
        {
            out.write("<div class=\"msg-error\">Failover</div>");
        }
        else if (response.getResponseCode() == ERROR)
        {
            out.write("<div class=\"msg-error\">Error</div>");
        }
        else if (response.getResponse() == null && response.getResponseCode() != SUCCESSFUL)
        {
            // Any other code that is not SUCCESSFUL and has a null payload is reported as unknown;
            // SUCCESSFUL, or a non-null payload, writes nothing.
            out.write("<div class=\"msg-error\">Unknown Server Error</div>");
        }
    }

    /**
     * For propertyName "status" this builds "getStatus", takes it from the cache or finds a public
     * no-argument method on obj's class, and invokes it. Each reflective failure is wrapped in
     * JspTagException.
     */
    protected Object getValue(Object obj, String propertyName) throws JspTagException
    {
        Object value = null;
        try
        {
            String methodName = "get" + convertProperty(propertyName);
            Method method = methodMap.get(methodName);
            if (method == null)
            {
                method = obj.getClass().getMethod(methodName);
                methodMap.put(methodName, method);
            }
            value = method.invoke(obj);
        }
        catch (NoSuchMethodException e)
        {
            throw new JspTagException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new JspTagException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new JspTagException(e);
        }
        return value;
    }

    protected String convertProperty(String propertyName)
    {
        // Upper-cases only the first character, so "domain" becomes "Domain". An empty string
        // makes substring throw StringIndexOutOfBoundsException.
        return propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setService(String service)
    {
        this.service = service;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public void setArguments(Map<String, Object> arguments)
    {
        this.arguments = arguments;
    }

    public Map<String, Object> getArguments()
    {
        if (this.arguments == null)
        {
            // Created lazily and kept in the field, so entries a caller adds to the returned map
            // stay in later calls.
            this.arguments = new HashMap<String, Object>();
        }

        return arguments;
    }
}
