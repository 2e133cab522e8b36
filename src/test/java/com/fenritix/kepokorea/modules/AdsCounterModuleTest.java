/*
 * Checks, on fresh preferences, which calls of the full-screen ad check return true.
 */
package com.fenritix.kepokorea.modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdsCounterModuleTest {

    @Test
    public void freshInstallShowsOnFourthCallThenOnceInEleven() {
        List<Integer> shown = new ArrayList<>();
        for (int call = 1; call <= 26; call++) {
            if (AdsCounterModule.isShowFullScreenAds(RuntimeEnvironment.getApplication()))
                shown.add(call);
        }
        // The first show is on call 4, and later shows come 11 calls apart: 4 + 11 = 15 and 15 +
        // 11 = 26.
        assertEquals(Arrays.asList(4, 15, 26), shown);
    }
}
