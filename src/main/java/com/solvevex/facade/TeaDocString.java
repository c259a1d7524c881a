/*
 * Builds a document by parsing the given XML string, replacing the placeholder root.
 */
package com.solvevex.facade;

public class TeaDocString extends TeaDoc
{
	public TeaDocString(String data)
	{
		super("TeaDocStringFailure");
		readString(data);
	}	
}
