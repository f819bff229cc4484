/*
 * Server form of a folder, built from and turned into the local folder by FolderBatchHandler.
 */
package org.quadarix.gnotes.sync.entity;

/**
 * A folder as the server keeps it.
 */
public class Folder {

    /**
     * The local folder's sid, used as the key that matches server folders with local ones.
     */
    private String id;
    private String name;
    private int color;
    private int order;
    /**
     * True for the default folder; FolderBatchHandler maps it to folderType 1 and any other folder
     * to 0.
     */
    private boolean defaultFolder;
    /**
     * Compared with the local etag to tell whether the server copy changed. It has no setter, and
     * folders built by getLocalChanged leave it unset.
     */
    private String etag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isDefaultFolder() {
        return defaultFolder;
    }

    public void setDefaultFolder(boolean defaultFolder) {
        this.defaultFolder = defaultFolder;
    }

    public String getEtag() {
        return etag;
    }

    @Override
    public String toString() {
        return "Folder{id=" + id + ", name=" + name + ", etag=" + etag + "}";
    }
}
