package com.solvevex.util;

/**
 * Shrouds custom data by flipping every bit of each byte. Munging twice gives the input back.
 */
public class DataMunge
{
	public byte[] munge( byte[] data)
	{
		byte[] out = new byte[ data.length];
		for ( int i = 0; i < data.length; i++)
		{
			out[ i] = (byte) ~data[ i];
		}
		return out;
	}
}
