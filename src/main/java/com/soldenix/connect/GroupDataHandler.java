package com.soldenix.connect;

import org.xml.sax.Attributes;

public class GroupDataHandler extends APIHandler {
    //used to listen to xml values / tag names
    private GroupData groupData;
    private StringBuilder sb;
    private Boolean currentElement = false;

    // this is used to return the GroupData object we created
    @Override
    public Object getResultObject() {
        return groupData;
    }

    //initialize the obj
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A new builder per element, so the text from nested or earlier elements is not carried
        // over.
        currentElement = true;
        sb = new StringBuilder();
        // A GroupData exists only after a Root element; Id or Name appearing before Root would hit
        // a null groupData.
        if (qName.equals("Root")) {
            groupData = new GroupData();
        }
    }

    @Override
    // sb's text is added to the GroupData list that matches the tag name.
    public void endElement(String uri, String localName, String qName) {
        currentElement = false;
        String data = sb.toString();
        if (qName.equalsIgnoreCase("Id")) {
            groupData.setId(data);
        }
        else if (qName.equalsIgnoreCase("Name")) {
            groupData.setName(data);
        }
    }

    //appends the element's characters to the string builder
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one text node in several chunks, so the chunks are appended, not
        // assigned.
        if (sb != null) for (int i = start; i < start + length; i++) sb.append(ch[i]);
    }
}
