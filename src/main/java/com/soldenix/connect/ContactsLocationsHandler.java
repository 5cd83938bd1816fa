/*
 * Builds one ContactsLocationsData from an XML response while a SAX parser walks it. A new object
 * is created when the Root element opens. Each known child element stores its collected text into
 * the matching field when it closes. characters appends into a buffer that startElement replaces
 * at every opening tag, so an element's value is only the text after the latest start tag.
 * getResultObject returns that object, or null if no Root element was seen.
 */
package com.soldenix.connect;

import org.xml.sax.Attributes;

public class ContactsLocationsHandler extends APIHandler 
{
	// Contacts
	private ContactsLocationsData contactsLocationsData;
	
	// Used to determine opening/closing tags
	private Boolean currentElement = false;

	// Contents
	private StringBuilder sb;
	
	@Override
	public Object getResultObject() 
	{
		return contactsLocationsData;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Set currentElement
		currentElement = true;

		// Create buffer
		sb = new StringBuilder();

		// Root is matched with case, but the field tags below are matched ignoring case.
		if (qName.equals("Root")) {
			// Create a new object
			contactsLocationsData = new ContactsLocationsData();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		currentElement = false;
		
		String text = sb.toString();
		// Tags that are not listed, including Root itself, are ignored when they close. A repeated
		// tag overwrites the earlier value.
		if (qName.equalsIgnoreCase("Id")) {
			contactsLocationsData.setId(text);
		}
		else if (qName.equalsIgnoreCase("Name")) {
			contactsLocationsData.setName(text);
		}
		else if (qName.equalsIgnoreCase("Title")) {
			contactsLocationsData.setTitle(text);
		}
		else if (qName.equalsIgnoreCase("FirstName")) {
			contactsLocationsData.setFirstName(text);
		}
		else if (qName.equalsIgnoreCase("LastName")) {
			contactsLocationsData.setLastName(text);
		}
		else if (qName.equalsIgnoreCase("Address")) {
			contactsLocationsData.setAddress(text);
		}
		else if (qName.equalsIgnoreCase("AddressExtra")) {
			contactsLocationsData.setAddressExtra(text);
		}
		else if (qName.equalsIgnoreCase("City")) {
			contactsLocationsData.setCity(text);
		}
		else if (qName.equalsIgnoreCase("State")) {
			contactsLocationsData.setState(text);
		}
		else if (qName.equalsIgnoreCase("Zip")) {
			contactsLocationsData.setZip(text);
		}
		else if (qName.equalsIgnoreCase("Latitude")) {
			contactsLocationsData.setLatitude(text);
		}
		else if (qName.equalsIgnoreCase("Longitude")) {
			contactsLocationsData.setLongitude(text);
		}
		else if (qName.equalsIgnoreCase("Email")) {
			// Only Email is trimmed. Every other field keeps its whitespace as received.
			contactsLocationsData.setEmail(text.trim());
		}
		else if (qName.equalsIgnoreCase("Phone")) {
			contactsLocationsData.setPhone(text);
		}
		else if (qName.equalsIgnoreCase("PhoneAction")) {
			contactsLocationsData.setPhoneAction(text);
		}
		else if (qName.equalsIgnoreCase("Cell")) {
			contactsLocationsData.setCell(text);
		}
		else if (qName.equalsIgnoreCase("CellAction")) {
			contactsLocationsData.setCellAction(text);
		}
		else if (qName.equalsIgnoreCase("Fax")) {
			contactsLocationsData.setFax(text);
		}
		else if (qName.equalsIgnoreCase("FaxAction")) {
			contactsLocationsData.setFaxAction(text);
		}
		else if (qName.equalsIgnoreCase("Image")) {
			contactsLocationsData.setImage(text);
		}
		else if (qName.equalsIgnoreCase("Thumb")) {
			contactsLocationsData.setThumb(text);
		}
		else if (qName.equalsIgnoreCase("ExtraNote")) {
			contactsLocationsData.setExtraNote(text);
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// sb is null until the first start tag, so any text before it is dropped. Appending one
		// char at a time copies exactly the range from start to start + length.
		if (sb != null) {
			for (int i = start; i < start + length; i++) {
				sb.append(ch[i]);
			}
		}
	}
}
