/*
 * SAX handler that builds a ResourceData from the resources XML, using the same buffer scheme as
 * NewsEventsHandler. Each start tag clears the text buffer, Root creates the data object, and each
 * recognised end tag appends the buffered text to its list.
 */
package com.soldenix.connect;

import org.xml.sax.Attributes;

public class ResourceHandler extends APIHandler {

    private StringBuilder sb;
    private Boolean currentElement = false;

    private ResourceData resourceData;

    public ResourceHandler() {}

    @Override
    public Object getResultObject() {
        return this.resourceData;
    }

    @Override
    public void startElement (String uri, String localName, String qName, Attributes attributes) {
        this.currentElement = true;
        this.sb = new StringBuilder();

        // Root is matched exactly, while the field tags in endElement ignore case.
        if (qName.equals("Root")) {
            this.resourceData = new ResourceData();
        }
    }

    @Override
    public void endElement (String uri, String localName, String qName) {
        this.currentElement = false;

        String elementValue = this.sb.toString();

        // An empty FolderId element still appends an empty string, which keeps positions aligned
        // and marks that row as a document.
        if (qName.equalsIgnoreCase("FolderId")) {
            this.resourceData.setFolderId(elementValue);
        } else if (qName.equalsIgnoreCase("FolderTitle")) {
            this.resourceData.setFolderTitle(elementValue);
        } else if (qName.equalsIgnoreCase("DocumentTitle")) {
            this.resourceData.setDocumentTitle(elementValue);
        } else if (qName.equalsIgnoreCase("DocumentUrl")) {
            this.resourceData.setDocumentUrl(elementValue);
        } else if (qName.equalsIgnoreCase("type")) {
            this.resourceData.setType(elementValue);
        }

    }  // End endElement Method

    @Override
    public void characters (char[] ch, int start, int length) {
        // Null before the first start tag; appending keeps text that SAX splits across several
        // calls.
        if (this.sb != null) {
            for (int i = start; i < start + length; i++) {
                this.sb.append(ch[i]);
            } // end (int i=start; i<start+length; i++)

        } // end IF this.sb != null...

    } // end Method characters

} // End Class ResourceHandler ...
