/*
 * Pairs a path with a boolean flag, set in the constructor and read through two getters.
 */
package com.solriza.model;

public class SOLRIZA_Model_online {
	boolean flag;
	String path;

	public SOLRIZA_Model_online(String path, boolean flag) {
		this.path = path;
		this.flag = flag;
	}

	public String getStrpath() {
		return this.path;
	}

	public boolean getflag() {
		return this.flag;
	}

}
