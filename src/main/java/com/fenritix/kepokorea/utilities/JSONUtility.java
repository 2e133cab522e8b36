package com.fenritix.kepokorea.utilities;

import com.google.gson.Gson;

/**
 * One shared Gson for the site's JSON, whose field names match the response classes' fields.
 */
public class JSONUtility {
    private static final Gson mGSON = new Gson();

    public static Gson getGSON() {
        return mGSON;
    }
}
