/*
 * Read-only set of values the server hands out for one upload: the URL the form is posted to, plus
 * the fields posted along with the file.
 */
package org.quadarix.gnotes.sync.entity;

/**
 * The signed form the file host takes an attachment upload with (S3 POST form fields).
 */
public class UploadForm {

    private String uploadUrl;
    private String key;
    private String acl;
    /**
     * Named like the form field it fills, with the underscores kept.
     */
    private String success_action_status;
    private String contentType;
    /**
     * Together with policy, these four x-amz values make up the signed part of the form and go
     * with it as received.
     */
    private String xAmzCredential;
    private String xAmzAlgorithm;
    private String xAmzDate;
    private String xAmzSignature;
    private String policy;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getKey() {
        return key;
    }

    public String getAcl() {
        return acl;
    }

    public String getSuccess_action_status() {
        return success_action_status;
    }

    public String getContentType() {
        return contentType;
    }

    public String getxAmzCredential() {
        return xAmzCredential;
    }

    public String getxAmzAlgorithm() {
        return xAmzAlgorithm;
    }

    public String getxAmzDate() {
        return xAmzDate;
    }

    public String getxAmzSignature() {
        return xAmzSignature;
    }

    public String getPolicy() {
        return policy;
    }
}
