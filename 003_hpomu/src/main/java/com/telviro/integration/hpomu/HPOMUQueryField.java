package com.telviro.integration.hpomu;

//-------------------------------------------------------------------------------------------------
/**
* Tuple implementation to take care of the logic with querying HPOMU field filters.
*/
//-------------------------------------------------------------------------------------------------
public class HPOMUQueryField
{
	/** the name of the field to be filtered on */
	private String field = null;
	/** the operator to be used - equals, startswith, endswith, contains */
	private HPOMUQueryOperator operator = null;
	/** the value to be matched */
	private String value = null;
	
	
	//-------------------------------------------------------------------------------------------------
	public HPOMUQueryField()
	{
		//Nothing to do at this time.
	}
	
	//-------------------------------------------------------------------------------------------------
	/**
	 * Constructor that takes the operator as a string.
	 */
	public HPOMUQueryField(String fieldName, String operatorString, String valueString)
	{
		field = fieldName;
		// An unrecognised or null operator string gives a null operator, so toString() will then
		// return an empty string.
		operator = HPOMUQueryOperator.getOperator(operatorString);
		value = valueString;
	}
	
	//-------------------------------------------------------------------------------------------------
	/**
	 * Constructor - takes all elements at once for string generation.
	 * @param fieldName The name of the HPOMU event field to filter events on.
	 * @param operatorValue The operator used to match the field against the value.
	 * @param valueString Value to be passed for the field.
	 */
	public HPOMUQueryField(String fieldName, HPOMUQueryOperator operatorValue, String valueString)
	{
		field = fieldName;
		operator = operatorValue;
		value = valueString;
	}
	
	//-------------------------------------------------------------------------------------------------
	/**
	 * Generates a filter string of the current singular filter tuple.
	 * @return
	 * <ul>
	 * 		<li>If all data is present: returns the presentation of the tuple in the following format:
	 * 		&lt;field name&gt;:&lt;operator&gt;:&lt;value&gt;</li>
	 * 		<li>If any data is missing: returns an empty string.</li>
	 * </ul>
	 * @see HPOMUQueryObject#toString()
	 */
	public String toString()
	{
		// A filter is emitted only when all three parts are present; a null or zero-length field
		// or value, or a null operator, drops the whole tuple.
		if (field == null || field.length() < 1 ||
				operator == null ||
				value == null || value.length() < 1)
			return "";
		
		StringBuilder rBuffer = new StringBuilder(80);
		
		rBuffer.append(field);
		rBuffer.append(":");
		// This is the enum constant's name in upper case. For example, field "severity", EQUALS
		// and value "critical" give "severity:EQUALS:critical".
		rBuffer.append(operator.toString());
		rBuffer.append(":");
		rBuffer.append(value);
		
		return rBuffer.toString();
	}

//-------------------------------------------------------------------------------------------------
//	Implement standard accessors
	public String getField()
	{
		return field;
	}
	public void setField(String field)
	{
		this.field = field;
	} 
	public HPOMUQueryOperator getOperator()
	{
		return operator;
	}
	public void setOperator(HPOMUQueryOperator operator)
	{
		this.operator = operator;
	}
	public void setOperator(String operator)
	{
		// An unknown string clears any operator set before, rather than keeping the previous one.
		this.operator = HPOMUQueryOperator.getOperator(operator);
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}	
	
}
