package com.http.lib.exception;

/**
 * Stand-in for the outside HTTP library's error: a failed connection or a non-2xx reply.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
