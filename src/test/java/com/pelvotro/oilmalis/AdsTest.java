/*
 * Opens the reader through the real launch chain. It checks that the ad container holds a banner
 * with the banner unit id and that an interstitial with its own unit id has started loading. It
 * then advances the main looper past the load timeout and checks that the failed banner has left
 * the container.
 */
package com.pelvotro.oilmalis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The ads SDK keeps static state for the life of the JVM, so this class runs in a JVM of its own
 * (surefire's reuseForks is false), as the app runs in a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adsLoadAtStartAndAFailedBannerIsRemoved() {
        MainActivity reader = LaunchTest.reader();
        ViewGroup adContainer = reader.findViewById(R.id.adContainer);
        AdView banner = (AdView) adContainer.getChildAt(0);
        assertEquals(reader.getString(R.string.banner_id), banner.getAdUnitId());
        // The field is read by name through reflection, so renaming mInterstitialAd in
        // MainActivity breaks this test only when it runs.
        InterstitialAd interstitial = ReflectionHelpers.getField(reader, "mInterstitialAd");
        assertEquals(reader.getString(R.string.admob_publisher_id_intesitial),
                interstitial.getAdUnitId());
        assertTrue(interstitial.isLoading());

        // With no network here, the banner's load fails once the SDK's wait runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // No children at all means the banner view was removed from the container, not merely
        // hidden.
        assertEquals(0, adContainer.getChildCount());
    }
}
