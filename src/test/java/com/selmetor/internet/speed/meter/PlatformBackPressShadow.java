package com.selmetor.internet.speed.meter;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's activity shadow makes a back press only finish the activity. A phone first pops
 * the activity's fragment back stack, which the app's back navigation rests on; this shadow
 * restores that by running Activity's own onBackPressed.
 */
@Implements(Activity.class)
public class PlatformBackPressShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        reflector(ActivityBackPress.class, activity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityBackPress {
        @Direct
        void onBackPressed();
    }
}
