/*
 * A Hotspot that also carries a video source plus autoplay and loop flags, and the shorter
 * constructors leave both flags false.
 */
package com.minenia.MentalFitness.beans;

public class VideoHotspot extends Hotspot{
	
	public String source;
	public boolean autoPlay;
	public boolean loop;
	
	public VideoHotspot() {
		
	}

	public VideoHotspot(String src) {
		this(src, false, false);
	}
	
	public VideoHotspot(String src, boolean autoPlay, boolean loop) {
		this.source = src;
		this.autoPlay = autoPlay;
		this.loop = loop;
	}
	
	@Override
	public String toString() {
		// Prefixes the source to Hotspot's string, so rect must be set here as well.
		String rep = String.format("{source: %s;", source);
		return rep + super.toString();
	}
}
