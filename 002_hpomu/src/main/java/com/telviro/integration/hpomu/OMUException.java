/*
 * Unchecked exception that carries the error text of a failed or unparseable program call.
 */
package com.telviro.integration.hpomu;

public class OMUException extends RuntimeException 
{ 
	private static final long serialVersionUID = 7622465915180325310L;

	public OMUException(String message) 
	{ 
		super(message); 
	} 

	@Override
	public String getMessage() 
	{
		return super.getMessage();
	}

}
