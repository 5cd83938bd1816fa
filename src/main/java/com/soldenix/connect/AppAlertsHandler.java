/*
 * Builds one AppAlertsData from SAX parse events. A Root start tag creates the object, and text is
 * collected between tags. A closing Id, Message, Link or Active tag copies that text into the
 * matching setter, matched without regard to case. getResultObject returns the built object.
 */
package com.soldenix.connect;

import org.xml.sax.Attributes;

public class AppAlertsHandler extends APIHandler {
	private AppAlertsData appAlertsData;
	private StringBuilder sb;

	public AppAlertsHandler() { }
	
	public Object getResultObject() {
		return appAlertsData;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The buffer restarts at every opening tag, so at a closing tag it holds only the text
		// read since the most recent start tag.
		sb = new StringBuilder();
		if (qName.equals("Root")) {
			appAlertsData = new AppAlertsData();
		}
	}
	
	public void endElement(String uri, String localName, String qName) {
		String txt = sb.toString();
		if (qName.equalsIgnoreCase("Id")) {
			appAlertsData.setId(txt);
		} else if (qName.equalsIgnoreCase("Message")) {
			appAlertsData.setMessage(txt);
		} else if (qName.equalsIgnoreCase("Link")) {
			appAlertsData.setLink(txt);
		} else if (qName.equalsIgnoreCase("Active")) {
			appAlertsData.setActive(txt);
		}
    }
	
	public void characters(char[] ch, int start, int length) {
		if (sb!=null) {
			for (int i=start;i<start+length;i++) {
				sb.append(ch[i]);
			}
		}
	}
}
