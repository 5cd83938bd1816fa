/*
 * Holds election results as parallel lists of strings, one list per XML element kind;
 * ElectionsHandler fills them as each element closes.
 */
package com.soldenix.connect;

import java.util.ArrayList;

public class ElectionsData {

    private final ArrayList<String> message;
    private final ArrayList<String> id;
    private final ArrayList<String> image;
    private final ArrayList<String> title;
    private final ArrayList<String> date;
    private final ArrayList<String> shareUrl;

    public ElectionsData() {
        message = new ArrayList<>();
        id = new ArrayList<>();
        image = new ArrayList<>();
        title = new ArrayList<>();
        date = new ArrayList<>();
        shareUrl = new ArrayList<>();
    }

    /**
     * Each getter returns the live list held in the field, so a caller's changes affect this
     * object.
     */
    public ArrayList<String> getMessage() {
        return message;
    }

    /**
     * Despite the set prefix, each setter appends to its list. Index i across id, image, title,
     * date and shareUrl therefore belongs to the same item only if the reply lists every field for
     * every item.
     */
    public void setMessage(String paramMessage) {
        message.add(paramMessage);
    }

    public ArrayList<String> getId() {
        return id;
    }

    public void setId(String paramId) {
        id.add(paramId);
    }

    public ArrayList<String> getImage() {
        return image;
    }

    public void setImage(String paramImage) {
        image.add(paramImage);
    }

    public ArrayList<String> getTitle() {
        return title;
    }

    public void setTitle(String paramTitle) {
        title.add(paramTitle);
    }

    public ArrayList<String> getDate() {
        return date;
    }

    public void setDate(String paramDate) {
        date.add(paramDate);
    }

    public ArrayList<String> getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String paramShareUrl) {
        shareUrl.add(paramShareUrl);
    }
}
