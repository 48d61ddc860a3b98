package com.obnovia.oada.services;

/**
 * One title and value row shown by ViewAdapter.
 */
public class BodyData {

    private String title;
    private String value;

    /**
     * Both values are stored as given, with no copy or check, and have no setters.
     */
    public BodyData(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
