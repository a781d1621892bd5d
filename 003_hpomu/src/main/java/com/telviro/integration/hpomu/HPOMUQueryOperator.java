/*
 * Maps operator text to one of four filter operators, whose constant names
 * HPOMUQueryField.toString writes between field and value.
 */
package com.telviro.integration.hpomu;

//-------------------------------------------------------------------------------------------------
/**
* Enumeration representing the query operator.
*/
//-------------------------------------------------------------------------------------------------
enum HPOMUQueryOperator
{
	EQUALS,
	STARTSWITH,
	ENDSWITH,
	CONTAINS;
	
	//-------------------------------------------------------------------------------------------------
	static HPOMUQueryOperator getOperator(String operatorString)
	{
		// Case is ignored, so "StartsWith" gives STARTSWITH.
		if("equals".equalsIgnoreCase(operatorString))
			return EQUALS;
		if("startswith".equalsIgnoreCase(operatorString))
			return STARTSWITH;
		if("endswith".equalsIgnoreCase(operatorString))
			return ENDSWITH;
		if("contains".equalsIgnoreCase(operatorString))
			return CONTAINS;
		// Unknown or null text gives null, which makes HPOMUQueryField.toString return an empty
		// tuple.
		return null;
	}
}
