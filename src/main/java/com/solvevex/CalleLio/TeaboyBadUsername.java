/*
 * A distinct TeaboyException subtype carrying a reason and, optionally, the causing Throwable.
 */
package com.solvevex.CalleLio;

import com.solvevex.teaboy.TeaboyException;

class TeaboyBadUsername extends TeaboyException
{
    public TeaboyBadUsername( String reason )
	{
	    super( reason );
	}
    
    public TeaboyBadUsername( String reason, Throwable orig )
	{
	    super( reason, orig );
	}
}
