/*
 * Marks a rejected password as its own unchecked SiteException type.
 */
package com.solvevex.repository;

public class SiteBadPassword extends SiteException {
	public SiteBadPassword(String reason) {
		super(reason);
	}
	public SiteBadPassword(String reason, Throwable orig) {
		super(reason, orig);
	}
}
