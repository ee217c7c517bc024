/*
 * Checks that a plain-text result given to LoadUrlRunnable reaches the page unparsed, as the
 * first, double-quoted argument of getLocalData, with SDK as the second argument.
 */
package com.zaltedex.smc.auth;

import android.app.Activity;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageResultTest {

    @Test
    public void plainTextResultReachesThePageWhole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaWebView web = new CordovaWebView(activity);
        // Only the web view is supplied to the initializer; its other parts are null.
        new LoadUrlRunnable(new HybridInitializer(activity, null, null, null, web), "404 Not Found").run();

        assertEquals("javascript:getLocalData(\"404 Not Found\",'SDK');", shadowOf(web).getLastLoadedUrl());
    }
}
