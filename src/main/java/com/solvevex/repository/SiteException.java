/*
 * Unchecked exception the site code throws for bad paths, missing presets and failed writes.
 */
package com.solvevex.repository;

public class SiteException extends RuntimeException {
	public SiteException(String reason) {
		super(reason);
	}
	public SiteException(String reason, Throwable orig) {
		super(reason, orig);
	}
}
