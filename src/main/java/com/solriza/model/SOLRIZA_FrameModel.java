/*
 * Pairs a frame path with a Boolean availability flag, which may be null.
 */
package com.solriza.model;

public class SOLRIZA_FrameModel {
	public String FramePath;
	public Boolean IsAvailable;

	public SOLRIZA_FrameModel(String FramePath, Boolean IsAvailable) {
		this.FramePath = FramePath;
		this.IsAvailable = IsAvailable;

	}

}
