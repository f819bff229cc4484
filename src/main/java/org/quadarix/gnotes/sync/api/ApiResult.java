/*
 * Builds an ordered key-value map returned as an API result, filled through constructors and
 * helpers. The constructors store a payload or a status flag, and the error helpers set status to
 * false and record an error code, a message and an optional error id. Insertion order follows the
 * order of the put calls.
 */
package org.quadarix.gnotes.sync.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * api接口返回的结果
 * 
 */
public class ApiResult extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = -3536992188017262299L;
    /**
     * 错误符
     */
    public static final String ERROR_CODE = "errorCode";
    /**
     * 错误描述
     */
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String ERROR_ID = "errorId";
    public static final String UNKNOWN_EXCEPTION = "unknown_exception";

    private static final String STATUS = "status";

    public ApiResult() {
    }

    /**
     * When the payload is a List, its size goes in first under "count", so a three-item list gives
     * count=3 followed by the list under key.
     */
    public ApiResult(String key, Object obj) {
        this();
        if (obj instanceof List<?>) {
            put("count", ((List<?>) obj).size());
        }
        put(key, obj);
    }

    public ApiResult(boolean status) {
        this();
        put(STATUS, status);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> map) {
        super.putAll(map);
    }

    /**
     * Creates the nested "error" map on first request and stores it, so later calls return the
     * same instance.
     */
    private Map<String, Object> getErrorMap() {
        Map<String, Object> errorMap = (Map<String, Object>) get("error");
        if (errorMap == null) {
            errorMap = new HashMap<String, Object>();
            put("error", errorMap);
        }
        return errorMap;
    }

    /**
     * Null inputs fall back in sequence: putError(null, null) stores errorCode and errorMessage
     * both as "unknown_exception".
     */
    public void putError(String errorCode, String errorMessage) {
        put(STATUS, false);

        if (errorCode == null) {
            errorCode = UNKNOWN_EXCEPTION;
        }
        if (errorMessage == null) {
            errorMessage = errorCode;
        }

        put(ERROR_CODE, errorCode);
        put(ERROR_MESSAGE, errorMessage);
    }

    /**
     * The error id is written after the code and message, with no null check of its own.
     */
    public void putException(String errorCode, String errorMessage,
            String errorId) {
        putError(errorCode, errorMessage);
        put(ERROR_ID, errorId);
    }
}
