package com.solvevex.gear;

/**
	Node of a map function.
*/
class MapNode {
	/**
	 * A plain holder whose fields are set directly within the package.
	 */
	Double d;              // number to map
	Double r;              // mapped number or null if undefined
	String label = null;   // label of this value
  public String toString() {
    return "[MapNode d="+d+" r="+r+" label="+label+"]";
  }
}
