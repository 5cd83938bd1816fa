/*
 * SAX handler that turns a getMediaFeed XML reply into one MediaData. A new buffer starts at each
 * start tag and characters fills it. When a known field tag ends, the text read since the last
 * start tag is appended to the matching list. The Root start tag creates the object that
 * getResultObject returns.
 */
package com.soldenix.connect;

import org.xml.sax.Attributes;

public class MediaHandler extends APIHandler {

	private MediaData mediaData;
	@SuppressWarnings("unused")
	private Boolean currentElement = false;
	private StringBuilder sb;

	@Override
	public Object getResultObject() {
		return mediaData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		currentElement = true;
		// Because the buffer resets on every start tag, a field's value is only the text after its
		// own opening tag.
		sb = new StringBuilder();
		if (qName.equals("Root")) {
			mediaData = new MediaData();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		currentElement = false;
		String content  = sb.toString();
		// Field names match case-insensitively, while Root must match exactly; unknown tags,
		// including Root's end tag, are ignored.
		if (qName.equalsIgnoreCase("Id")) {
			mediaData.setId(content);
		} else if (qName.equalsIgnoreCase("Date")) {
			mediaData.setDate(content);
		} else if (qName.equalsIgnoreCase("Title")) {
			mediaData.setTitle(content);
		} else if (qName.equalsIgnoreCase("Name")) {
			mediaData.setName(content);
		} else if (qName.equalsIgnoreCase("Description")) {
			mediaData.setDescription(content);
		} else if (qName.equalsIgnoreCase("Source")) {
			mediaData.setSource(content);
		} else if (qName.equalsIgnoreCase("SourceType")) {
			mediaData.setSourceType(content);
		} else if (qName.equalsIgnoreCase("Image")) {
			mediaData.setImage(content);
		} else if (qName.equalsIgnoreCase("Thumb")) {
			mediaData.setThumb(content);
		} else if (qName.equalsIgnoreCase("ShareUrl")) {
			mediaData.setSharedUrl(content);
		} else if (qName.equalsIgnoreCase("MediaType")) {
			mediaData.setMediaType(content);
		}
	}

	@Override
	public void characters(char [] ch, int start, int length) {
		// Text that arrives before the first start tag has no buffer and is dropped.
		if (sb != null) {
			for (int i = start; i < start + length; i++) {
				sb.append(ch[i]);
			}
		}
	}
}
