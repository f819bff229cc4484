/*
 * Pairs two id-keyed maps, one from id to an etag string and one from id to an ErrorType. Both
 * start as empty HashMaps, the getters expose them live for filling, and the setters replace them
 * outright.
 */
package org.quadarix.gnotes.sync.model;

import java.util.HashMap;
import java.util.Map;

import org.quadarix.gnotes.constants.ErrorType;

public class PostResultModel {
    Map<String, String> id2etag;
    Map<String,ErrorType> id2error;

    public PostResultModel() {
        id2etag = new HashMap<String, String>();
        id2error = new HashMap<String, ErrorType>();
    }

    public Map<String, String> getId2etag() {
        return id2etag;
    }

    public void setId2etag(Map<String, String> id2etag) {
        this.id2etag = id2etag;
    }

    public Map<String, ErrorType> getId2error() {
        return id2error;
    }

    public void setId2error(Map<String, ErrorType> id2error) {
        this.id2error = id2error;
    }
}
