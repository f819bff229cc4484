/*
 * Server form of a tag; as with folders, its id is the local sid and its etag is compared to spot
 * changes.
 */
package org.quadarix.gnotes.sync.entity;

/**
 * A tag as the server keeps it.
 */
public class Tag {

    private String id;
    private String name;
    /**
     * Read-only here: a getter but no setter.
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

    public String getEtag() {
        return etag;
    }

    @Override
    public String toString() {
        return "Tag{id=" + id + ", name=" + name + ", etag=" + etag + "}";
    }
}
