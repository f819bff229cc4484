/*
 * Mutable holder for one HTTP exchange's URL, status code and body text; SyncErrorHandler reads
 * the status and body to decide what to throw, while this class exposes the URL only through
 * toString.
 */
package org.quadarix.gnotes.network;

public final class GNotesHttpResponse {

    private String requestUrl;
    private int statusCode;
    private String responseContent;

    public GNotesHttpResponse() {
        super();
    }

    public void setRequestUrl(final String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(final String responseContent) {
        this.responseContent = responseContent;
    }

    @Override
    public String toString() {
        // Multi-line text for logging; statusCode reads 0 until its setter runs.
        return "GNotesHttpResponse{" + "requestUrl='" + requestUrl + '\''
               + ",\n statusCode=" + statusCode + ", \n responseContent='"
               + responseContent + '\'' + '}';
    }
}
