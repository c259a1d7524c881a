package com.solvevex.CalleLio;

/* This class identifies a "site" - its name and url. */
class SiteDescription
{
	/**
	 * Plain holder with package access; nothing here checks or fills the fields.
	 */
	String name;
	String url;
}
