/*
 * Shared app constants, including the preference key that stores the full-screen ads counter.
 */
package com.fenritix.kepokorea.cores;

public class Constants {
    public static final boolean IS_DEVELOPMENT = true;

    public static final String PREF_COUNTER_ADS = "PREF_COUNTER_ADS";
}
