package com.am.ammob.ads;

public class Enums {

    /**
     * States of an ad view, from loading its banner to taking clicks.
     */
    public enum AMState {
        LOAD_DATA, LOAD_DATA_URL, LOAD_URL, LOADED, CLICKING
    }

    /**
     * Sent as the ordinal in click stats.
     */
    public enum ClickType {
        NATIVE
    }

    /**
     * The "tt" of a banner is the ordinal: 0 - data, 1 - URL, 2 - data with a URL.
     */
    public enum TextType {
        DATA, URL, DATA_URL
    }

    public enum StatType {
        REQUEST, IMPRESSION, CLICK
    }
}
