/*
 * SAX callbacks that turn the news/events XML response into a NewsEventsData. A Root start tag
 * creates a fresh data object. Every start tag clears the text buffer, characters appends to it,
 * and each recognised end tag appends the buffered text to that field's list. getResultObject
 * returns the object made by the most recent Root, or null if no Root was seen.
 */
package com.soldenix.connect;

import org.xml.sax.Attributes;

public class NewsEventsHandler extends APIHandler {

    private StringBuilder sb;
    private Boolean currentElement = false;

    private NewsEventsData newsEventsData;

    public NewsEventsHandler() {}

    @Override
    public Object getResultObject() {
        return this.newsEventsData;
    }

    @Override
    public void startElement (String uri, String localName, String qName, Attributes attributes) {
        this.currentElement = true;
        // Because the buffer resets on every start tag, at an end tag it holds only the text that
        // came after the most recent start tag.
        this.sb = new StringBuilder();

        // Matched case-sensitively, unlike the field names in endElement.
        if (qName.equals("Root")) {
            this.newsEventsData = new NewsEventsData();
        }
    }

    @Override
    public void endElement (String uri, String localName, String qName) {
        this.currentElement = false;

        String elementValue = this.sb.toString();

        // Field tags match in any case; any other element name is ignored and its text dropped.
        if (qName.equalsIgnoreCase("Id")) {
            this.newsEventsData.setId(elementValue);
        } else if (qName.equalsIgnoreCase("Date")) {
            this.newsEventsData.setDate(elementValue);
        } else if (qName.equalsIgnoreCase("StartTime")) {
            this.newsEventsData.setStartTime(elementValue);
        } else if (qName.equalsIgnoreCase("EndTime")) {
            this.newsEventsData.setEndTime(elementValue);
        } else if (qName.equalsIgnoreCase("Title")) {
            this.newsEventsData.setTitle(elementValue);
        } else if (qName.equalsIgnoreCase("Blurb")) {
            this.newsEventsData.setBlurb(elementValue);
        } else if (qName.equalsIgnoreCase("Image")) {
            this.newsEventsData.setImage(elementValue);
        } else if (qName.equalsIgnoreCase("Thumb")) {
            this.newsEventsData.setThumb(elementValue);
        } else if (qName.equalsIgnoreCase("SeriesId")) {
            this.newsEventsData.setSeriesId(elementValue);
        } else if (qName.equalsIgnoreCase("Featured")) {
            this.newsEventsData.setFeatured(elementValue);
        } else if (qName.equalsIgnoreCase("ShareUrl")) {
            this.newsEventsData.setSharedUrl(elementValue);
        } else if (qName.equalsIgnoreCase("AllDayEvent")) {
            this.newsEventsData.setAllDayEvent(elementValue);
        }

    }  // End endElement Method

    @Override
    public void characters (char[] ch, int start, int length) {
        // The guard skips text before the first start tag; SAX may split one element's text over
        // several calls, so each call appends rather than replaces.
        if (this.sb != null) {
            for (int i = start; i < start + length; i++) {
                this.sb.append(ch[i]);
            } // end (int i=start; i<start+length; i++)

        } // end IF this.sb != null...

    } // end Method characters

} // End Class NewsEventsHandler ...
