/*
 * SAX handler that reads a module reply into a ModuleData, which is created on the Root start tag
 * and returned by getResultObject. Each tag's text is collected from its start tag. When
 * Elections, Videos or Audio closes, that text goes to the matching setter, so "1" enables the
 * module.
 */
package com.soldenix.connect;

import org.xml.sax.Attributes;

public class ModuleHandler extends APIHandler {

	private ModuleData moduleData;
	@SuppressWarnings("unused")
	private Boolean currentElement = false;
	private StringBuilder sb;

	@Override
	public Object getResultObject() {
		return moduleData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		currentElement = true;
		sb = new StringBuilder();
		if (qName.equals("Root")) {
			moduleData = new ModuleData();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		currentElement = false;
		String content  = sb.toString();
		if (qName.equalsIgnoreCase("Elections")) {
			moduleData.setElections(content);
		} else if (qName.equalsIgnoreCase("Videos")) {
			moduleData.setVideo(content);
		} else if (qName.equalsIgnoreCase("Audio")) {
			moduleData.setAudio(content);
		}
	}

	@Override
	public void characters(char [] ch, int start, int length) {
		if (sb != null) {
			for (int i = start; i < start + length; i++) {
				sb.append(ch[i]);
			}
		}
	}
}
