package com.solvevex.gear;

/**
	Report an error mapping sym data.
*/
class MapError extends RuntimeException {
	/**
	 * Unchecked, so mapping code can throw it without declaring it.
	 */
	public MapError(String msg) {
		super(msg);
	}
}
