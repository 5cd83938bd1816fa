/*
 * Holds parsed news or event items as parallel string lists, one list per field, filled by
 * NewsEventsHandler as the XML response is read. Each setter appends instead of replacing, so
 * calling setTitle twice gives a two-entry title list. Item i is the i-th entry of every list only
 * if each field is appended once per item. Getters return the live lists themselves, so a change
 * made through one reference is seen by every holder of this object.
 */
package com.soldenix.connect;

import java.util.ArrayList;

public class NewsEventsData {

    /**
     * The twelve lists line up by index per item; nothing here checks that they stay the same
     * length.
     */
    private final ArrayList<String> id = new ArrayList<>();
    private final ArrayList<String> date = new ArrayList<>();
    private final ArrayList<String> startTime = new ArrayList<>();
    private final ArrayList<String> endTime = new ArrayList<>();
    private final ArrayList<String> title = new ArrayList<>();
    private final ArrayList<String> blurb = new ArrayList<>();
    private final ArrayList<String> image = new ArrayList<>();
    private final ArrayList<String> thumb = new ArrayList<>();
    private final ArrayList<String> seriesId = new ArrayList<>();
    private final ArrayList<String> featured = new ArrayList<>();
    private final ArrayList<String> sharedUrl = new ArrayList<>();
    private final ArrayList<String> allDayEvent = new ArrayList<>();

    // Empty Constructor
    public NewsEventsData () {
    }

    public ArrayList<String> getId () {
        return this.id;
    }
    /**
     * Appends, never overwrites; a null argument is stored as a null entry, since ArrayList
     * accepts nulls.
     */
    public void setId (String data) {
        this.id.add(data);
    }
    public ArrayList<String> getDate () {
        return this.date;
    }
    public void setDate (String data) {
        this.date.add(data);
    }
    public ArrayList<String> getStartTime () {
        return this.startTime;
    }
    public void setStartTime (String data) {
        this.startTime.add(data);
    }
    public ArrayList<String> getEndTime () {
        return this.endTime;
    }
    public void setEndTime (String data) {
        this.endTime.add(data);
    }
    public ArrayList<String> getTitle () {
        return this.title;
    }
    public void setTitle (String data) {
        this.title.add(data);
    }
    public ArrayList<String> getBlurb () {
        return this.blurb;
    }
    public void setBlurb (String data) {
        this.blurb.add(data);
    }
    public ArrayList<String> getImage () {
        return this.image;
    }
    public void setImage (String data) {
        this.image.add(data);
    }
    public ArrayList<String> getThumb () {
        return this.thumb;
    }
    public void setThumb (String data) {
        this.thumb.add(data);
    }
    public ArrayList<String> getSeriesId () {
        return this.seriesId;
    }
    public void setSeriesId (String data) {
        this.seriesId.add(data);
    }
    public ArrayList<String> getFeatured () {
        return this.featured;
    }
    public void setFeatured (String data) {
        this.featured.add(data);
    }
    public ArrayList<String> getSharedUrl () {
        return this.sharedUrl;
    }
    /**
     * Filled from the ShareUrl element by NewsEventsHandler, so the field and element names
     * differ.
     */
    public void setSharedUrl (String data) {
        this.sharedUrl.add(data);
    }
    public ArrayList<String> getAllDayEvent () {
        return this.allDayEvent;
    }
    /**
     * Kept as raw text and never parsed to a boolean here.
     */
    public void setAllDayEvent (String data) {
        this.allDayEvent.add(data);
    }

}  // End Class NewsEventsData
