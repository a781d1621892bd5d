/*
 * Holds the settings for one predicate: name, label, tab position, two flags, a URL and the query
 * parameters. The query parameters can be given as one pipe-separated string, which the
 * constructor splits into an array.
 */
package com.telviro.integration.infrastructure.subscription.jsp;

public class PredicateContainer
{
    private String name;
    private String label;
    private int tabPosition;
    private boolean queryPredicateValue;
    private boolean performSearch;
    private String url;
    private String[] queryParameters;


    public PredicateContainer(String name,
                              String label,
                              int tabPosition,
                              boolean queryPredicateValue,
                              boolean performSearch,
                              String url,
                              String queryParam)
    {
        this.name = name;
        this.label = label;
        this.tabPosition = tabPosition;
        this.queryPredicateValue = queryPredicateValue;
        this.performSearch = performSearch;
        // The constructor stores url as given, without the leading-slash handling that setUrl
        // applies.
        this.url = url;
        if (queryParam != null)
        {
            // The pipe is escaped because split takes a regex. "a|b|c" gives ["a","b","c"], and a
            // trailing empty part is dropped, so "a|" gives ["a"]. A null queryParam leaves the
            // field null.
            this.queryParameters = queryParam.split("\\|");
        }
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setTabPosition(int tabPosition)
    {
        this.tabPosition = tabPosition;
    }

    public int getTabPosition()
    {
        return tabPosition;
    }

    public void setQueryPredicateValue(boolean queryPredicateValue)
    {
        this.queryPredicateValue = queryPredicateValue;
    }

    public boolean isQueryPredicateValue()
    {
        return queryPredicateValue;
    }

    public void setPerformSearch(boolean performSearch)
    {
        this.performSearch = performSearch;
    }

    public boolean isPerformSearch()
    {
        return performSearch;
    }

    public void setUrl(String url)
    {
        if (url != null)
        {
            // "reports" becomes "/reports" and "/reports" stays as it is; null is stored
            // unchanged.
            this.url = (url.startsWith("/")) ? url : "/" +url;
        }
        else
        {
            this.url = url;
        }
    }

    public String getUrl()
    {
        return url;
    }

    public void setQueryParameters(String[] queryParameters)
    {
        // Stores the given array reference itself, so later changes to that array are seen by
        // getQueryParameters.
        this.queryParameters = queryParameters;
    }

    public String[] getQueryParameters()
    {
        return queryParameters;
    }
}
