/*
 * Holds one Scalabel per arrow direction, each built once from an image resource in the
 * constructor, and hands them out by direction; the ARROW_ constants double as array indices.
 */
package com.solvevex.util;

public class Arrows
{
	public final static int ARROW_UP = 0;
	public final static int ARROW_DOWN = 1;
	public final static int ARROW_LEFT = 2;
	public final static int ARROW_RIGHT = 3;
	public final int ARROW_LAST = 4;
	
	Scalabel _arrows[] = new Scalabel[ARROW_LAST];

	public Arrows()
	{
		_arrows[ ARROW_UP] = new Scalabel( "/images/Arrow-Up.png", 0.5f);
		_arrows[ ARROW_DOWN] = new Scalabel( "/images/Arrow-Down.png", 0.5f);
		_arrows[ ARROW_RIGHT] = new Scalabel( "/images/Arrow-Right.png", 0.5f);
		_arrows[ ARROW_LEFT] = new Scalabel( "/images/Arrow-Left.png", 0.5f);
	}
	
	public Scalabel getArrow( int arrow)
	{
		// Any index outside 0 to 3 returns null instead of throwing; for example, getArrow(4)
		// gives null.
		if (arrow < 0 || arrow >= ARROW_LAST)
		{
			return null;
		}

		return _arrows[ arrow];
	}

}
