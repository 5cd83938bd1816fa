/*
 * Holds a media feed as parallel string lists, one per field, where position i in every list
 * describes the i-th item. Each setter appends rather than replaces, so MediaHandler can add a
 * value every time a field tag closes. Each getter returns the live list, which Media indexes by
 * the same position.
 */
package com.soldenix.connect;

import java.util.ArrayList;

public class MediaData {

    /**
     * Index alignment holds only when every item supplies each field exactly once; a missing tag
     * shifts that list against the id list.
     */
    private final ArrayList<String> id = new ArrayList<>();
    private final ArrayList<String> date = new ArrayList<>();
    private final ArrayList<String> title = new ArrayList<>();
    private final ArrayList<String> name = new ArrayList<>();
    private final ArrayList<String> description = new ArrayList<>();
    private final ArrayList<String> source = new ArrayList<>();
    private final ArrayList<String> sourceType = new ArrayList<>();
    private final ArrayList<String> image = new ArrayList<>();
    private final ArrayList<String> thumb = new ArrayList<>();
    /**
     * Filled from the ShareUrl tag.
     */
    private final ArrayList<String> sharedUrl = new ArrayList<>();
    /**
     * One type per item; Media reads only the first entry to pick its tab.
     */
    private final ArrayList<String> mediaType = new ArrayList<>();

    public ArrayList<String> getId() {
        return id;
    }

    /**
     * Appends despite the name: two calls add the ids of two items.
     */
    public void setId(String newId) {
        this.id.add(newId);
    }

    public ArrayList<String> getDate() {
        return date;
    }

    public void setDate(String newDate) {
        this.date.add(newDate);
    }

    public ArrayList<String> getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title.add(title);
    }

    public ArrayList<String> getName() {
        return name;
    }

    public void setName(String newName) {
        this.name.add(newName);
    }

    public ArrayList<String> getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description.add(description);
    }

    public ArrayList<String> getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source.add(source);
    }

    public ArrayList<String> getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType.add(sourceType);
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

    public ArrayList<String> getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl.add(sharedUrl);
    }

    public ArrayList<String> getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType.add(mediaType);
    }
}
