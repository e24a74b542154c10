/*
 * Injects UrlNavigatorImpl into a created launcher, then asks it for a link and for the store
 * review. After idling the main looper it reads each activity the launcher started: a view intent
 * with the link, then an intent whose data is the store's details URI for the launcher's package.
 */
package com.dralevia.engine.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dralevia.engine.AndroidLauncher;
import com.dralevia.run.ShadowAndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The links of the settings and the rate prompt's five stars leave the game through the launcher's
 * activity: a link opens in the browser, the review in the store app's page of this app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class UrlNavigatorImplTest {

    @Test
    public void linksAndTheStoreReviewOpenOutsideTheGame() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        UrlNavigatorImpl navigator = new UrlNavigatorImpl();
        navigator.inject(launcher);

        navigator.navigateToUrl("https://publisher.example/terms-of-service/");
        // The start may be posted to the main thread, so the looper is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://publisher.example/terms-of-service/", link.getDataString());

        navigator.navigateToStoreReview();
        shadowOf(Looper.getMainLooper()).idle();
        Intent review = shadowOf(launcher).getNextStartedActivity();
        // The review URI is built from the launcher's own package name, so it points at this app's
        // page.
        assertEquals("market://details?id=" + launcher.getPackageName(), review.getDataString());
    }
}
