package com.belmevia.ads.utils;

import java.util.UUID;

public class StringUUIDUtil {
    // Random UUID without dashes, used as a transaction id.
    public static String generateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
