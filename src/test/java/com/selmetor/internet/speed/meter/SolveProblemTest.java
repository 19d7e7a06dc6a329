/*
 * Opens the solve-problem screen from home and plays its demo, which runs on timing threads as
 * well as the main looper, so each step is awaited by polling the real clock through waitFor.
 */
package com.selmetor.internet.speed.meter;

import static com.selmetor.internet.speed.meter.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The solve-problem screen's scripted demo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SolveProblemTest {

    /**
     * Runs the looper and the demo's timing threads until the view has the visibility, at most 20 s.
     */
    private static void waitFor(View view, int visibility) throws InterruptedException {
        // Each pass sleeps 10 ms of real time and idles the looper 10 ms, so both the demo's
        // threads and its posted work move on; after a timeout the final assert reports the
        // expected visibility.
        long end = System.currentTimeMillis() + 20000;
        while (view.getVisibility() != visibility && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(visibility, view.getVisibility());
    }

    @Test
    public void seeExamplePlaysTheDemoOnceAndReenablesItselfAtTheEnd() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle(100);
        activity.findViewById(R.id.main_fragment_solve_problem_button).performClick();
        idle(100);
        View seeExample = activity.findViewById(R.id.solve_problem_see_example_button);
        View recentApps = activity.findViewById(R.id.solve_problem_recent_layout);
        View lock = activity.findViewById(R.id.solve_problem_small_lock_image_view);
        View finger = activity.findViewById(R.id.solve_problem_finger_image_view);

        // The finger shows before the lock, then the recent apps view; a click while the demo
        // plays changes nothing.
        seeExample.performClick();
        waitFor(finger, View.VISIBLE);
        assertEquals(View.INVISIBLE, lock.getVisibility());
        waitFor(recentApps, View.VISIBLE);
        seeExample.performClick();
        assertEquals(View.VISIBLE, recentApps.getVisibility());

        // At the end the lock and icon text show and the button works again: a click restarts the
        // demo, hiding the lock and recent apps at once.
        waitFor(lock, View.VISIBLE);
        assertTrue(activity.findViewById(R.id.solve_problem_icon_text_view).isShown());
        seeExample.performClick();
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(View.INVISIBLE, recentApps.getVisibility());

        controller.pause().stop().destroy();
    }
}
