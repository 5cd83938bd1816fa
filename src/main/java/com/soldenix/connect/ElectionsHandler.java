/*
 * SAX callbacks that build an ElectionsData from the getElectionResults reply. A Root element
 * starts a fresh object, character data accumulates per element, and each closing field element
 * appends its text to the matching list. getResultObject returns the object built, or null if no
 * Root element appeared.
 */
package com.soldenix.connect;

import org.xml.sax.Attributes;

public class ElectionsHandler extends APIHandler {

    private ElectionsData electionsData;
    private Boolean currentElement = false;
    private StringBuilder sb;

    @Override
    public Object getResultObject() {
        return electionsData;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentElement = true;
        // The buffer is reset at every start tag, so a field's text is only what was read since
        // its own start tag.
        sb = new StringBuilder();

        if (qName.equals("Root")) {
            electionsData = new ElectionsData();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        currentElement = false;
        String currentResult = sb.toString();

        // Element names match ignoring case; any other element, including Root, is ignored.
        if (qName.equalsIgnoreCase("Message")) {
            electionsData.setMessage(currentResult);
        } else if (qName.equalsIgnoreCase("Id")) {
            electionsData.setId(currentResult);
        } else if (qName.equalsIgnoreCase("Image")) {
            electionsData.setImage(currentResult);
        } else if (qName.equalsIgnoreCase("Date")) {
            electionsData.setDate(currentResult);
        } else if (qName.equalsIgnoreCase("Title")) {
            electionsData.setTitle(currentResult);
        } else if (qName.equalsIgnoreCase("ShareUrl")) {
            electionsData.setShareUrl(currentResult);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (sb != null) {
            // SAX may deliver one element's text in several chunks, so each chunk is appended
            // rather than assigned.
            for (int i = start; i < (start + length); i++) {
                sb.append(ch[i]);
            }
        }
    }
}
