/*
 * Decides when to show a full-screen ad by cycling a counter kept in preferences, and builds ad
 * requests that register a test device.
 */
package com.fenritix.kepokorea.modules;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.fenritix.kepokorea.cores.Constants;
import com.fenritix.kepokorea.utilities.PreferenceStateUtility;

public class AdsCounterModule {
    public static boolean isShowFullScreenAds(Context context){
        int counter = PreferenceStateUtility.Instance(context).GetPreferencesInteger(Constants.PREF_COUNTER_ADS, -1);
        // A missing counter (-1) or one past 10 restarts at 0, so the stored value cycles 0..10:
        // eleven calls per cycle.
        if (counter == -1 || counter >= 10){
            counter = 0;
        } else {
            counter += 1;
        }

        PreferenceStateUtility.Instance(context).SavePreferences(Constants.PREF_COUNTER_ADS, counter);
        // True only when the counter reaches 3; from a fresh install, the fourth call returns
        // true, then every eleventh call after that.
        if (counter == 3){
            return true;
        } else {
            return false;
        }
    }

    public static AdRequest getAdRequest(){
        // addTestDevice marks this one device as a test device for the request.
        return new AdRequest.Builder().addTestDevice("AC5C2AFCB4861D33BDA6E906AFDF6557").build();
    }
}
