/*
 * Integer codes for API outcomes: zero means success and one means authentication failure.
 */
package org.quadarix.gnotes.sync.api;

/**
 * 
 * api接口执行的错误码
 * 
 */
public class ApiStatus {
    public static final int SUCCESS = 0;
    public static final int AUTH_FAIL = 1;
}
