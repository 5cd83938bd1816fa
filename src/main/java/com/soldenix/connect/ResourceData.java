/*
 * Parallel string lists for folder and document rows, filled by ResourceHandler and read by
 * ResourceAdapter by position. Setters append, so each item adds one entry per field, and getters
 * return the live lists.
 */
package com.soldenix.connect;

import java.util.ArrayList;

public class ResourceData {

    // Empty Constructor
    public ResourceData () {
    }

    /**
     * An empty entry here makes ResourceAdapter treat the row as a document, and this list's size
     * is the adapter's row count.
     */
    private final ArrayList<String> folderId = new ArrayList<>();
    private final ArrayList<String> folderTitle = new ArrayList<>();
    private final ArrayList<String> documentTitle = new ArrayList<>();
    private final ArrayList<String> documentUrl = new ArrayList<>();
    private final ArrayList<String> type = new ArrayList<>();

    public ArrayList<String> getFolderId() {
        return this.folderId;
    }
    public void setFolderId (String data) {
        this.folderId.add(data);
    }
    public ArrayList<String> getFolderTitle () {
        return this.folderTitle;
    }
    public void setFolderTitle (String data) {
        this.folderTitle.add(data);
    }
    public ArrayList<String> getDocumentTitle () {
        return this.documentTitle;
    }
    public void setDocumentTitle (String data) {
        this.documentTitle.add(data);
    }
    public ArrayList<String> getDocumentUrl () {
        return this.documentUrl;
    }
    public void setDocumentUrl (String data) {
        this.documentUrl.add(data);
    }
    public ArrayList<String> getType () {
        return this.type;
    }
    public void setType (String data) {
        this.type.add(data);
    }

}  // End Class ResourceData
