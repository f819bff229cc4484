/*
 * Plain holder of five private strings: two ids and three location parts.
 */
package org.quadarix.gnotes.sync.model;

/**
 * Where the server keeps an uploaded attachment: its host, path and full URL.
 */
public class AttachmentUrlBean {

    private String id;
    private String noteId;
    private String host;
    private String path;
    private String url;
}
