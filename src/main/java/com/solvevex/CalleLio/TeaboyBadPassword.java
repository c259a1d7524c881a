/*
 * A distinct TeaboyException subtype carrying a reason and, optionally, the causing Throwable.
 */
package com.solvevex.CalleLio;

import com.solvevex.teaboy.TeaboyException;

class TeaboyBadPassword extends TeaboyException
{
    public TeaboyBadPassword( String reason )
	{
	    super( reason );
	}
    
    public TeaboyBadPassword( String reason, Throwable orig )
	{
	    super( reason, orig );
	}
}
