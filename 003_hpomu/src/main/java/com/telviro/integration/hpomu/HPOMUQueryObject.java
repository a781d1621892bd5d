package com.telviro.integration.hpomu;

import java.util.ArrayList;
import java.util.List;

//-------------------------------------------------------------------------------------------------
/**
 * Composite object that represents a list of field filters.
 */
//-------------------------------------------------------------------------------------------------
public class HPOMUQueryObject
{
	/** List of individual field level filters for events.*/
	private List<HPOMUQueryField> fields = new ArrayList<HPOMUQueryField>(5);
	/** Script for generating a match check against the event object.*/
	private String script;
	
	//-------------------------------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public HPOMUQueryObject()
	{
	}
	
	//-------------------------------------------------------------------------------------------------
	/**
	 * Constructor that takes the script as a parameter.
	 * @param script Script for generating a match check against the event object.
	 */
	public HPOMUQueryObject(String script)
	{
		this.script = script;
	}

	//-------------------------------------------------------------------------------------------------
	public List<HPOMUQueryField> getFields() 
	{
		//If the field list has been set to null, restore it.
		if(fields == null)
			fields = new ArrayList<HPOMUQueryField>(5);
		// Never returns null, so callers and addField can use the list directly.
		return fields;
	}

	public void setFields(List<HPOMUQueryField> fields) 
	{
		// The given list is stored as is, not copied, so later changes the caller makes to it
		// change this filter. Null is allowed and is replaced by an empty list on the next
		// getFields().
		this.fields = fields;
	}
	
	//-------------------------------------------------------------------------------------------------
	public void addField(HPOMUQueryField newField)
	{
		// Goes through getFields() so adding still works after setFields(null).
		getFields().add(newField);
	}
	
	//-------------------------------------------------------------------------------------------------
	/**
	 * Generates a filter string of the full list of field filters, in the format:<br>
	 * &lt;filter tuple 1&gt;&amp;||&amp;&lt;filter tuple 2&gt;&amp;||&amp;&lt;filter tuple 3&gt;<br>
	 * etc.
	 * <br><br>
	 * Each tuple follows the format returned by {@link HPOMUQueryField#toString()}.
	 * @return Filter string generated or empty string if there are no filters. 
	 */
	public String toString()
	{
		StringBuilder filters = new StringBuilder("");
		
		for(HPOMUQueryField field : getFields())
		{
			// The separator goes in only between tuples that are written; a field that gives an
			// empty tuple adds nothing. Two fields give "a:EQUALS:x&||&b:CONTAINS:y".
			String tuple = field.toString();
			if(filters.length() > 0 && tuple.length() > 0)
				filters.append("&||&");
			filters.append(tuple);
		}
		
		// No fields give an empty string. The script is never part of this output.
		return filters.toString(); 
	}

	//-------------------------------------------------------------------------------------------------
	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
