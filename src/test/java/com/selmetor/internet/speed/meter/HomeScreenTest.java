/*
 * Drives MainActivity under Robolectric on a 360 by 640 dp screen and checks the home screen
 * against stored usage: the custom bar's title and buttons, the figures built from the daily rows
 * that TestData.putDay writes, the wave gauge's pixels and background tier, the mobile and Wi-Fi
 * panel switch, the advice fade, back navigation, the privacy link and the banner. NATIVE graphics
 * mode makes views draw real pixels, which pixel needs. The controller field is the only state the
 * tests share: launch replaces it, the helpers read from it, and finish tears down whatever is
 * left.
 */
package com.selmetor.internet.speed.meter;

import static com.selmetor.internet.speed.meter.TestData.MB;
import static com.selmetor.internet.speed.meter.TestData.idle;
import static com.selmetor.internet.speed.meter.TestData.prefs;
import static com.selmetor.internet.speed.meter.TestData.putDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selmetor.internet.speed.meter.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * MainActivity with its custom bar over MainFragment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HomeScreenTest {
    /**
     * The running activity, or null when none runs, so that launch and finish can skip the
     * teardown.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void finish() {
        // A test that destroyed its activity itself sets controller to null, so the activity is
        // not destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Destroys any running activity before building a new one, so a second launch in the same test
     * rereads the stored rows and preferences; setup takes the activity to resumed and visible.
     */
    private MainActivity launch() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return controller.get();
    }

    /**
     * Casts the found view to TextView, so the id must name a text view or the cast fails.
     */
    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    /**
     * Calls idle after the click, so callers can assert on the click's outcome straight away.
     */
    private void click(int id) {
        controller.get().findViewById(id).performClick();
        idle(100);
    }

    /**
     * Tag of the fragment now in fragment_container, read from the framework fragment manager;
     * screens are told apart by it, such as tag.main.fragment or tag.settings.fragment.
     */
    private String shownTag() {
        return controller.get().getFragmentManager().findFragmentById(R.id.fragment_container).getTag();
    }

    /**
     * Resource id the home fragment's root background was created from, as Robolectric's drawable
     * shadow records it; the tier tests compare it with the four usage background drawables.
     */
    private int homeBackground() {
        return shadowOf(controller.get().getFragmentManager().findFragmentByTag("tag.main.fragment")
                .getView().getBackground()).getCreatedFromResId();
    }

    /**
     * Expects the first service the activity asked for to be SpeedometerService; on the home
     * screen back is INVISIBLE rather than GONE.
     */
    @Test
    public void launchShowsTheHomeScreenUnderTheCustomBarAndStartsTheService() {
        MainActivity activity = launch();

        assertEquals("Internet Speed Meter", text(R.id.custom_action_bar_fragment_name_text_view));
        assertEquals(View.INVISIBLE, visibility(R.id.custom_action_bar_back_button_image_view));
        assertEquals(View.VISIBLE, visibility(R.id.custom_action_bar_advice_show_button_image_view));
        assertEquals(View.VISIBLE, visibility(R.id.custom_action_bar_settings_image_button));
        assertEquals("tag.main.fragment", shownTag());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SpeedometerService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void aDestroyedHomeScreenNoLongerFollowsTheSettings() {
        launch();
        // The fragment is kept after its activity is gone, to check that a later settings change
        // leaves it detached and raises nothing.
        MainFragment home = (MainFragment) controller.get().getFragmentManager().findFragmentByTag("tag.main.fragment");
        controller.pause().stop().destroy();
        // Cleared so finish does not destroy the activity a second time.
        controller = null;

        // commit writes at once, so any listener still registered would run inside this test.
        prefs().edit().putString("pref_key_settlement_day", "20th day of every month").commit();
        assertFalse(home.isAdded());
    }

    @Test
    public void homeFiguresComeFromTheDailyUsageRows() throws InterruptedException {
        // Worked figures: the last two amounts, 200 + 56 MB, make the 256 MB of mobile, the two
        // before them, 30 + 20 MB, the 50 MB of Wi-Fi, and only mobile counts against the 1.00 GB
        // plan, leaving 1024 - 256 = 768 MB.
        putDay(0, 30 * MB, 20 * MB, 200 * MB, 56 * MB);
        launch();

        assertEquals("256 MB", text(R.id.main_fragment_mobile_today_usage_text_view));
        assertEquals("50.0 MB", text(R.id.main_fragment_wifi_today_usage_text_view));
        assertEquals("256 MB", text(R.id.main_fragment_mobile_monthly_usage_text_view));
        assertEquals("50.0 MB", text(R.id.main_fragment_wifi_monthly_usage_text_view));
        assertEquals("768 MB", text(R.id.main_fragment_remaining_text_view));
        assertEquals("Remaining this month", text(R.id.main_fragment_remaining_text_text_view));
        // The per-day advice is the remaining bytes divided by the days to the next settlement,
        // the first of the month by default, as TestData counts them.
        int days = TestData.daysToNextFirst();
        assertEquals(Tools.getFormatedUsageForSmallStatistics(768 * MB / days) + " per day",
                text(R.id.main_fragment_recommended_usage_per_day));
        assertEquals(days + " days left", text(R.id.main_fragment_mobile_next_settlement_day_text_view));
        assertEquals(days + " days left", text(R.id.main_fragment_wifi_next_settlement_day_text_view));

        // A new row shows within the 4 s refresh.
        putDay(0, 0, 0, 100 * MB, 0);
        // The refresh runs on real time, so the test sleeps past it and then idles the looper to
        // deliver the result: 256 + 100 = 356 MB this month.
        Thread.sleep(4500);
        idle(0);
        assertEquals("356 MB", text(R.id.main_fragment_mobile_monthly_usage_text_view));
    }

    @Test
    public void waveGaugeShowsTheRemainingRatioInItsTierColours() {
        // With no rows nothing is used, the gauge is full and the pixel a tenth down is in the
        // wave colour; the background is the top tier.
        View wave = launch().findViewById(R.id.wave);
        assertEquals(Color.parseColor("#46ab4f"), pixel(wave, 0.1f));
        assertEquals(R.drawable.usage_max_back, homeBackground());

        // 768 MB used leaves 256 of 1024 MB, a ratio of 0.25 in the 0.15 to 0.29 tier; at that
        // level WaveView's water line sits at 75% of the height, give or take a fortieth, so the
        // middle pixel shows the circle background and the pixel at 90% the front wave, drawn
        // last.
        putDay(0, 0, 0, 768 * MB, 0);
        wave = launch().findViewById(R.id.wave);
        assertEquals(Color.parseColor("#D86417"), pixel(wave, 0.5f));
        assertEquals(Color.parseColor("#e66f11"), pixel(wave, 0.9f));
        assertEquals(R.drawable.usage_low_back, homeBackground());
    }

    /**
     * Draws the view into a bitmap of its laid-out size and reads the pixel at its horizontal
     * centre and the given share of its height; the view must be laid out, since a zero size makes
     * createBitmap throw.
     */
    private static int pixel(View view, float heightShare) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, (int) (view.getHeight() * heightShare));
    }

    @Test
    public void colourTiersStartAtTheirRatios() {
        // Feeds the fragment's handler directly with message 1 and a panel info, so each ratio is
        // checked without stored rows; dispatchMessage runs the handler at once rather than
        // queueing.
        MainFragment fragment = (MainFragment) launch().getFragmentManager().findFragmentByTag("tag.main.fragment");
        // Values on both sides of each bound: 0.4 and up is max, 0.3 to 0.39 medium, 0.15 to 0.29
        // low, and anything lower min, negative ratios included.
        float[] ratios = {0.4f, 0.39f, 0.3f, 0.29f, 0.15f, 0.14f, -0.5f};
        int[] backgrounds = {R.drawable.usage_max_back, R.drawable.usage_medium_back, R.drawable.usage_medium_back,
                R.drawable.usage_low_back, R.drawable.usage_low_back, R.drawable.usage_min_back, R.drawable.usage_min_back};
        for (int i = 0; i < ratios.length; i++) {
            MainFragmentStatisticsPanelInfo info = new MainFragmentStatisticsPanelInfo();
            info.remainingThisMonth = "1 MB";
            info.recommendedPerDayInBytes = 1;
            info.remainingAndMonthlyPlanRatio = ratios[i];
            fragment.handler.dispatchMessage(Message.obtain(fragment.handler, 1, info));
            assertEquals("ratio " + ratios[i], backgrounds[i], homeBackground());
        }
    }

    @Test
    public void usagePastThePlanShowsTheOveruseAndAFlashingMark() {
        // 1000 + 100 MB of mobile goes past the 1024 MB plan by 76 MB, shown with two decimals;
        // the per-day text becomes an animated mark and the background drops to the min tier.
        putDay(0, 0, 0, 1000 * MB, 100 * MB);
        launch();

        assertEquals("Overused this month", text(R.id.main_fragment_remaining_text_text_view));
        assertEquals("76.00 MB", text(R.id.main_fragment_remaining_text_view));
        assertEquals("!", text(R.id.main_fragment_recommended_usage_per_day));
        assertNotNull(controller.get().findViewById(R.id.main_fragment_recommended_usage_per_day).getAnimation());
        assertEquals(R.drawable.usage_min_back, homeBackground());
    }

    @Test
    public void panelSwitchShowsMobileOrWiFiAndIsRemembered() {
        launch();
        // With nothing stored the mobile panel shows first.
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_mobile_usage_layout));
        assertEquals(View.INVISIBLE, visibility(R.id.main_fragment_wifi_usage_layout));

        click(R.id.main_fragment_change_usage_layout);
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_wifi_usage_layout));
        assertEquals(View.INVISIBLE, visibility(R.id.main_fragment_mobile_usage_layout));

        // The mobile button only selects mobile: pressed twice it stays on mobile rather than
        // toggling.
        click(R.id.main_fragment_show_mobile_usage_button);
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_mobile_usage_layout));
        click(R.id.main_fragment_show_mobile_usage_button);
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_mobile_usage_layout));

        click(R.id.main_fragment_show_wifi_usage_button);
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_wifi_usage_layout));
        // The default of true means this passes only when false was written.
        assertFalse(prefs().getBoolean("show.mobile.usage.layout", true));

        // A fresh activity restores the Wi-Fi panel from that preference.
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_wifi_usage_layout));
        assertEquals(View.INVISIBLE, visibility(R.id.main_fragment_mobile_usage_layout));
    }

    @Test
    public void adviceButtonFadesTheAdviceInAndOutAndOtherScreensHideIt() {
        launch();
        click(R.id.custom_action_bar_advice_show_button_image_view);
        // The idle times cover the fade, longer for the fade out; the advice and gauge layouts
        // swap visibility both ways.
        idle(600);
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_advice_layout));
        assertEquals(View.INVISIBLE, visibility(R.id.main_fragment_usage_wave_and_info_layout));

        click(R.id.custom_action_bar_advice_show_button_image_view);
        idle(1200);
        assertEquals(View.INVISIBLE, visibility(R.id.main_fragment_advice_layout));
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_usage_wave_and_info_layout));

        // Advice left open while another screen opens must be hidden again, with the gauge back,
        // on return.
        click(R.id.custom_action_bar_advice_show_button_image_view);
        idle(600);
        click(R.id.custom_action_bar_settings_image_button);
        controller.get().onBackPressed();
        idle(100);
        assertEquals(View.INVISIBLE, visibility(R.id.main_fragment_advice_layout));
        assertEquals(View.VISIBLE, visibility(R.id.main_fragment_usage_wave_and_info_layout));
    }

    @Test
    public void backReturnsToThePreviousScreenAndTheBarFollows() {
        launch();
        // Opening settings shows back and hides both the settings and advice buttons; back press
        // and the bar's back button both return to the home screen and restore the bar.
        click(R.id.custom_action_bar_settings_image_button);
        assertEquals("tag.settings.fragment", shownTag());
        assertEquals("Settings", text(R.id.custom_action_bar_fragment_name_text_view));
        assertEquals(View.VISIBLE, visibility(R.id.custom_action_bar_back_button_image_view));
        assertEquals(View.INVISIBLE, visibility(R.id.custom_action_bar_settings_image_button));
        assertEquals(View.INVISIBLE, visibility(R.id.custom_action_bar_advice_show_button_image_view));

        controller.get().onBackPressed();
        idle(100);
        assertEquals("tag.main.fragment", shownTag());
        assertEquals("Internet Speed Meter", text(R.id.custom_action_bar_fragment_name_text_view));
        assertEquals(View.INVISIBLE, visibility(R.id.custom_action_bar_back_button_image_view));

        click(R.id.main_fragment_solve_problem_button);
        assertEquals("Solve problem", text(R.id.custom_action_bar_fragment_name_text_view));
        click(R.id.custom_action_bar_back_button_image_view);
        assertEquals("tag.main.fragment", shownTag());
        assertEquals(View.VISIBLE, visibility(R.id.custom_action_bar_settings_image_button));
    }

    @Test
    public void privacyLinkOpensThePolicyInABrowser() {
        MainActivity activity = launch();
        click(R.id.open_privacy);

        // The policy is expected to open through an ACTION_VIEW intent carrying its address.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://sites.example/app-privacy-policy/"), intent.getData());
    }

    @Test
    public void screensOpenWithoutAnAdAndTheBannerSitsOnTheHomeScreen() {
        MainActivity activity = launch();
        // The banner view is in the activity's layout; opening the mobile usage screen must start
        // no other activity.
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

        click(R.id.main_fragment_mobile_usage_open_button);
        assertEquals("tag.mobile.usage.fragment", shownTag());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
