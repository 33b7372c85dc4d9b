/*
 * Stand-in for com.facebook.HttpMethod (Facebook SDK, outside code: a sign-in service).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
