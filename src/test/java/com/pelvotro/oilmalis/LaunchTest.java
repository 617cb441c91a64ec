/*
 * Drives the real launch chain under Robolectric and exposes each step as a static helper for the
 * other test classes. home() starts the splash, lets two seconds of main-looper time pass, and
 * opens whatever the splash started. reader() clicks the home screen's read button and opens what
 * that click started. next() links the steps: it takes the intent an activity last fired, checks
 * its target class, and builds that activity from the same intent through create, start and
 * resume.
 */
package com.pelvotro.oilmalis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.AdView;
import com.pelvotro.oilmalis.util.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as a user does: the launcher's splash screen, then the home screen's button.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the intent from the shadow's queue, so each started intent is consumed once. A
        // second call for the same start gets null and fails on the next line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Main2Activity home() {
        SplashFull splash = Robolectric.setupActivity(SplashFull.class);
        // Two seconds of virtual time must cover the splash delay. If the splash has not finished
        // itself by then, the assert below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return next(splash, Main2Activity.class);
    }

    static MainActivity reader(Main2Activity home) {
        // performClick runs the real listener, Main2Activity.onClick, so the intent read by next
        // comes from app code.
        home.findViewById(R.id.read).performClick();
        return next(home, MainActivity.class);
    }

    static MainActivity reader() {
        return reader(home());
    }

    @Test
    public void splashOpensHomeWhoseButtonOpensTheReaderWithItsBanner() {
        MainActivity reader = reader();
        assertEquals(Lifecycle.State.RESUMED, reader.getLifecycle().getCurrentState());
        ViewGroup adContainer = reader.findViewById(R.id.adContainer);
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
    }
}
