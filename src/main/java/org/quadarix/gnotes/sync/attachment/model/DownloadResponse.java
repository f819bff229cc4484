/*
 * Download-specific subtype of UpDownResponse that adds no fields.
 */
package org.quadarix.gnotes.sync.attachment.model;

public class DownloadResponse extends UpDownResponse {
}
