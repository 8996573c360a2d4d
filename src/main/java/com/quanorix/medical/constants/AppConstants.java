package com.quanorix.medical.constants;

import java.util.HashMap;
import java.util.Map;

public final class AppConstants {

    /**
     * Follows what billing reports once it initialises.
     */
    public static boolean USER_HAS_SUBSCRIPTION = false;

    /**
     * Item price → in-app product id. An item whose price is not listed here is free.
     */
    public static final Map<Integer, String> SKU_MAP = new HashMap<Integer, String>();

    /**
     * Subscription kind → subscription product id; 2 is the kiosk subscription.
     */
    public static final Map<Integer, String> SUBSCRIPTION_MAP = new HashMap<Integer, String>();

    static {
        SKU_MAP.put(1, "com.quanorix.medical.price1");
        SKU_MAP.put(2, "com.quanorix.medical.price2");
        SKU_MAP.put(3, "com.quanorix.medical.price3");
        SUBSCRIPTION_MAP.put(2, "com.quanorix.medical.subscription");
    }
}
