package com.belmevia.ads.constant;

public class SxwlConstants {
    // Option key carrying the business transaction id of a reward load.
    public static final String BUSTRANSID_KEY = "busTransId";
}
