package com.telviro.integration.infrastructure.interfaces;

import com.telviro.integration.infrastructure.agent.service.tag.JspOption;

import java.util.List;
import java.util.Map;

/**
 * Provides the ability to retrieve a container of options
 * <br /><br />
 * Use:
 * <br />
 * An object implementing this interface can be utilized by the framework to dynamically
 * build selection options for the user to view and select.
 */
public interface OptionContainer
{
    /**
     * Provides a map of the options based on the predicate name
     *
     * @return a map of the options.  Key = predicate name, Value = list of options the user may select
     */
    Map<String, List<JspOption>> getOptionMap();
}
