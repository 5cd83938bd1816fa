package com.soldenix.connect;

/**
 * The groups' current global alert, as AppAlertsHandler reads it; an empty id means there is none.
 */
public class AppAlertsData {

	/**
	 * Every field starts as an empty string rather than null, so an alert that was never filled in
	 * reads as having no id.
	 */
	private String id = "";
	private String message = "";
	private String link = "";
	private String active = "";

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }

	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }

	/**
	 * "T" while the alert is active.
	 */
	public String getActive() { return active; }
	public void setActive(String active) { this.active = active; }
}
