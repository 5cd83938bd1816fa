/*
 * SAX content handler that turns an alerts XML reply into one AlertsData. Character data collects
 * in a builder that every start tag replaces. Each closing field tag appends the builder's text to
 * the matching list, so one record becomes aligned entries across the lists. The Root element
 * creates the holder that getResultObject returns.
 */
package com.soldenix.connect;

import org.xml.sax.Attributes;

@SuppressWarnings("UnusedAssignment")
public class AlertsHandler extends APIHandler {
    private StringBuilder sb;
    private AlertsData alertsData;
    private Boolean currentElement = false;

    @Override
    public Object getResultObject() {
        return alertsData;
    }

    /**
     * Resetting the builder here means only the text after the latest start tag counts. Example:
     * <Id>5</Id> resets the builder, gathers "5", and endElement appends "5" to the id list.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentElement = true;

        // String builder.
        sb = new StringBuilder();

        // A new object is made only on the Root element. If a field tag closes before Root opens,
        // alertsData is still null and endElement throws.
        if (qName.equals("Root")) {
            alertsData = new AlertsData();
        }
    }

    /**
     * Tag names match ignoring case, and unknown tags are ignored; ShareUrl feeds the sharedUrl
     * list.
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        currentElement = false;

        // Check for the specific tags.
        String sbString = sb.toString();
        if (qName.equalsIgnoreCase("Id")) {
            alertsData.setId(sbString);
        } else if (qName.equalsIgnoreCase("Date")) {
            alertsData.setDate(sbString);
        } else if (qName.equalsIgnoreCase("StartTime")) {
            alertsData.setStartTime(sbString);
        } else if (qName.equalsIgnoreCase("EndTime")) {
            alertsData.setEndTime(sbString);
        } else if (qName.equalsIgnoreCase("Title")) {
            alertsData.setTitle(sbString);
        } else if (qName.equalsIgnoreCase("Blurb")) {
            alertsData.setBlurb(sbString);
        } else if (qName.equalsIgnoreCase("Image")) {
            alertsData.setImage(sbString);
        } else if (qName.equalsIgnoreCase("Thumb")) {
            alertsData.setThumb(sbString);
        } else if (qName.equalsIgnoreCase("SeriesId")) {
            alertsData.setSeriesId(sbString);
        } else if (qName.equalsIgnoreCase("Featured")) {
            alertsData.setFeatured(sbString);
        } else if (qName.equalsIgnoreCase("ShareUrl")) {
            alertsData.setSharedUrl(sbString);
        } else if (qName.equalsIgnoreCase("AllDayEvent")) {
            alertsData.setAllDayEvent(sbString);
        }
    }

    /**
     * The parser may deliver one text node in several calls, so text is appended; before any start
     * tag the builder is null and the text is dropped.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (sb != null) {
            for (int i = start; i < start + length; i++) {
                sb.append(ch[i]);
            }
        }
    }
}
