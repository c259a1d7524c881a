package com.solvevex.facade;

/**
 * Represents exceptions encountered when using the TeaDoc class.
 */

class TeaDocException extends RuntimeException
{
	public TeaDocException(Exception e)
	{
		super(e);
	}
}
