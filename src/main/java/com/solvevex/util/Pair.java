package com.solvevex.util;

/**
 * Utility class for anonymous temporary return of two objects
 *
 * @param <A> Type of the first value
 * @param <B> Type of the second value
 */
public class Pair<A, B> {
	/**
	 * The wrapped values
	 */
	public A first;
	public B second;

	/**
	 * Construct a new pair
	 *
	 * @param a the first value (to be wrapped)
	 * @param b the second value (to be wrapped)
	 */
	public Pair(A a, B b) {
		// There is no null check, so either value may be null, and both stay publicly writable.
		this.first = a;
		this.second = b; }
}
