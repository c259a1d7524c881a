/*
 * Checked exception for this package, carrying a reason message and, optionally, the cause it
 * wraps.
 */
package com.solvevex.teaboy;

public class TeaboyException extends Exception
{
    public TeaboyException(String reason)
    {
        super(reason);
    }
    public TeaboyException(String reason, Throwable orig)
    {
        super(reason, orig);
    }
}
