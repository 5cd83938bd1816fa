/*
 * Serializable set of three module on/off flags parsed from strings, where only exactly "1" turns
 * a flag on and any other text turns it off.
 */
package com.soldenix.connect;

import java.io.Serializable;

public class ModuleData implements Serializable {
	
	private boolean elections;
	private boolean video;
	private boolean audio;

	public boolean getElections() { 
		return elections; 
	}
	public void setElections(String sElections) {
		this.elections = sElections.equals("1");
	}
	
	public boolean getVideo() { 
		return video; 
	}
	public void setVideo(String sVideo) {
		this.video = sVideo.equals("1");
	}
	public boolean getAudio() { 
		return audio; 
	}
	public void setAudio(String sAudio) {
		this.audio = sAudio.equals("1");
	}
}
