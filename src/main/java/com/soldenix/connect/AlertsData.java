/*
 * Holds a parsed alerts feed as parallel string lists, one list per field, where position i in
 * each list belongs to the same alert. Each set method appends rather than replaces, so a holder
 * grows with every call and is reset by creating a new one. The get methods hand out the live
 * lists, which callers size and index directly.
 */
package com.soldenix.connect;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AlertsData {
    /**
     * Final and created up front, so the getters never return null; an empty feed gives empty
     * lists.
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
    /**
     * Raw flag text per alert; Alerts treats a value equal to T, ignoring case, as featured.
     */
    private final ArrayList<String> featured = new ArrayList<>();
    private final ArrayList<String> sharedUrl = new ArrayList<>();
    private final ArrayList<String> allDayEvent = new ArrayList<>();

    public ArrayList<String> getId() {
        return id;
    }

    /**
     * Appends: calling setId("5") and then setId("9") leaves [5, 9], and the list size is the
     * alert count that callers loop over.
     */
    public void setId(String id) {
        this.id.add(id);
    }

    public ArrayList<String> getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date.add(date);
    }

    public ArrayList<String> getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime.add(startTime);
    }

    public ArrayList<String> getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime.add(endTime);
    }

    public ArrayList<String> getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title.add(title);
    }

    public ArrayList<String> getBlurb() {
        return blurb;
    }

    public void setBlurb(String blurb) {
        this.blurb.add(blurb);
    }

    public ArrayList<String> getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image.add(image);
    }

    public ArrayList<String> getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb.add(thumb);
    }

    public ArrayList<String> getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId.add(seriesId);
    }

    public ArrayList<String> getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured.add(featured);
    }

    public ArrayList<String> getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl.add(sharedUrl);
    }

    public ArrayList<String> getAllDayEvent() {
        return allDayEvent;
    }

    public void setAllDayEvent(String allDayEvent) {
        this.allDayEvent.add(allDayEvent);
    }
}
