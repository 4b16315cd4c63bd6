package com.android.volley.requestqueue;

/**
 * One form field of a request posted through Volley_request.
 */
public class KeyValuePair {

    private final String key;
    private final String value;

    /**
     * Keys are not checked. When two pairs share a key, the later value is the one posted.
     */
    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
