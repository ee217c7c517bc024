/*
 * Checks SIM-based login against Robolectric's telephony shadow: each login call writes session
 * ids into a shared JSONObject, a ready SIM slot yields an id starting with woa- and an absent
 * slot yields an empty string.
 */
package com.zaltedex.smc;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.zaltedex.smc.login.SimReaderOne;
import com.zaltedex.smc.login.SimReaderTwo;
import com.zaltedex.smc.woa.WoaLoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimLoginTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void readySimCardsGiveSessionIdsAndMissingCardGivesEmpty() throws Exception {
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        // Slot 0 is ready and slot 1 absent, so after both logins sid1 holds an id and sid2 is
        // empty.
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        JSONObject sids = new JSONObject();

        SimReaderOne.init(activity, null).login(sids);
        WoaLoginManager.init(activity, 1).login(sids);
        assertTrue(sids.getString("sid1").startsWith("woa-"));
        assertEquals("", sids.getString("sid2"));

        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        // Once slot 1 is ready, a second login into the same object fills sid2, and a fresh object
        // shows that the second reader reaches the same result alone.
        WoaLoginManager.init(activity, 1).login(sids);
        assertTrue(sids.getString("sid2").startsWith("woa-"));
        JSONObject twin = new JSONObject();
        SimReaderTwo.init(activity, 1).login(twin);
        assertTrue(twin.getString("sid2").startsWith("woa-"));
    }
}
