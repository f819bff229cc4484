/*
 * Lists the ways a note can be shared, and getTypeName maps each constant to a fixed lowercase
 * label, with a fallback for any constant the switch misses.
 */
package org.quadarix.gnotes.send;

public enum ShareType {

    AS_TEXT, AS_IMAGE, WECHAT, MOMENTS;

    public final String getTypeName() {

        String name;
        switch (this) {
            case AS_TEXT:
                name = "text";
                break;
            case AS_IMAGE:
                name = "image";
                break;
            case WECHAT:
                name = "wechat";
                break;
            case MOMENTS:
                name = "moments";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }
}
