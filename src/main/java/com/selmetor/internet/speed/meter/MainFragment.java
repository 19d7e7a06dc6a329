/*
 * Runs the main usage screen: a background thread reads a usage snapshot, posts it to a Handler,
 * then waits four seconds before the next read. The handler fills the text views, flashes a
 * warning when the month is overused and passes the remaining ratio to update, which sets the wave
 * level and picks a colour set through refreshViewColors. onCreate builds the thread and registers
 * for preference changes; onStart binds the views, primes them and starts the thread unless its
 * flag already reads true; onDestroy interrupts the thread and unregisters. A stored flag chooses
 * between the mobile and Wi-Fi panels, and the advice methods fade an advice layout in and out
 * over the wave panel.
 */
package com.selmetor.internet.speed.meter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selmetor.internet.speed.meter.utils.Constants;
import com.selmetor.internet.speed.meter.utils.Tools;
import com.selmetor.internet.speed.meter.utils.WaveHelper;

/**
 * Listens to clicks on its own views and to the default preferences; onStart also calls both
 * callbacks directly to prime the screen.
 */
public class MainFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Message codes for handler: code 1 carries a MainFragmentStatisticsPanelInfo in obj, and code
     * 2 carries nothing and fades the wave panel back in.
     */
    private static final int HANDLER_UPDATE_STATISTICS = 1;
    private static final int HANDLER_START_WAVE_AND_INFO_APPEAR_ANIMATION = 2;

    /**
     * Preference key for which usage panel shows; every read defaults to true, and each toggle in
     * onClick flips the value and commits it.
     */
    private static final String EXTRA_SHOW_MOBILE_USAGE_LAYOUT = "show.mobile.usage.layout";

    private TextView wiFiTodayUsageTextView;
    private TextView mobileTodayUsageTextView;
    private TextView wiFiThisMonthUsageTextView;
    private TextView mobileThisMonthUsageTextView;
    private TextView mobileNextSettlementDayTextView;
    private TextView wiFiNextSettlementDayTextView;
    private TextView remainingDataTextView;
    private TextView recommendedUsagePerDayTextView;

    private WaveHelper mWaveHelper;

    private Context context;
    WaveView waveView;
    /**
     * While false, preference callbacks only refresh the screen and leave
     * EXTRA_LAST_WARNING_SHOW_DAY alone; onStart clears it only around its priming calls, so
     * changes the user makes still reset that day to 0.
     */
    private boolean isOrganicPreferenceChange = true;

    /**
     * Plan size in megabytes, parsed from a string preference in onCreate and again in
     * onSharedPreferenceChanged.
     */
    long monthlyDataPlanInMB;

    Thread statisticsRefreshThread;
    /**
     * Set true by the refresh thread itself once run begins and never reset; onStart skips start()
     * once it reads true.
     */
    boolean isStatisticsRefreshThreadRunning = false;

    SharedPreferences sp;
    /**
     * Shared warning flash: it fades from opaque to clear in 200 ms and back again, repeating
     * without end, so one blink lasts 400 ms. It stays on the per-day text until a snapshot is
     * back in range.
     */
    AlphaAnimation alphaAnimation;

    /**
     * Both message kinds run on the looper of the thread that built the fragment, so the refresh
     * thread never touches views itself. A message that arrives after the activity is gone is
     * dropped by returning false.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(getActivity() == null)
            {
                return false;
            }
            switch(msg.what)
            {
                case HANDLER_UPDATE_STATISTICS:
                    MainFragmentStatisticsPanelInfo info = (MainFragmentStatisticsPanelInfo) msg.obj;
                    wiFiTodayUsageTextView.setText(info.wifiTodayUsage);
                    mobileTodayUsageTextView.setText(info.mobileTodayUsage);
                    wiFiThisMonthUsageTextView.setText(info.wifiThisMonthUsage);
                    mobileThisMonthUsageTextView.setText(info.mobileThisMonthUsage);

                    String recommendedUsageInFormat = Tools.getFormatedUsageForSmallStatistics(info.recommendedPerDayInBytes);
                    // A negative per-day figure means the month is overused: the first branch
                    // shows the remaining data and the per-day amount, the second shows "!" and
                    // starts the flash. Example: recommendedPerDayInBytes of 0 still takes the
                    // first branch.
                    if(info.recommendedPerDayInBytes >= 0)
                    {
                        remainingDataTextView.setText(info.remainingThisMonth);
                        recommendedUsagePerDayTextView.setText(recommendedUsageInFormat + " " + getResources().getString(R.string.per_day));

                        if(getView() != null)
                        {
                            TextView remainingText = (TextView)getView().findViewById(R.id.main_fragment_remaining_text_text_view);
                            remainingText.setText(getResources().getString(R.string.remaining_this_month));
                        }

                        // Clears any running flash, so the warning stops as soon as a snapshot is
                        // back in range.
                        recommendedUsagePerDayTextView.setAnimation(null);
                    }
                    else
                    {
                        // Drops the first character of the remaining text before showing it under
                        // the overused label.
                        remainingDataTextView.setText(info.remainingThisMonth.substring(1, info.remainingThisMonth.length()));
                        recommendedUsagePerDayTextView.setText("!");

                        //if the recommendedUsagePerDayTextView isn't flashing, we make it flashing like a warning
                        if(recommendedUsagePerDayTextView.getAnimation() == null)
                        {
                            recommendedUsagePerDayTextView.startAnimation(alphaAnimation);
                        }

                        if(getView() != null)
                        {
                            TextView remainingText = (TextView)getView().findViewById(R.id.main_fragment_remaining_text_text_view);
                            remainingText.setText(getResources().getString(R.string.overused_this_month));
                        }
                    }

                    // Runs on every snapshot, so the wave level and colours follow the latest
                    // ratio.
                    update(info.remainingAndMonthlyPlanRatio);
                    break;

                case HANDLER_START_WAVE_AND_INFO_APPEAR_ANIMATION:
                    //Show the wave and info layout with an animation after the advice layout disappeared
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    // This local animation shadows the flashing field; it fades in once over 500
                    // ms.
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The panel is made visible only as the fade begins, so it does not
                            // show at full opacity before the animation.
                            getView().findViewById(R.id.main_fragment_usage_wave_and_info_layout).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    getView().findViewById(R.id.main_fragment_usage_wave_and_info_layout).startAnimation(alphaAnimation);
                    break;
            }

            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The application context outlives the activity, and it is the one the refresh thread and
        // the statistics reads use.
        context = getActivity().getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Registration lasts from onCreate to onDestroy, the same span as the refresh thread.
        sp.registerOnSharedPreferenceChangeListener(this);
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        // The stored string must parse as a long; the default 1024 applies only when the key is
        // absent.
        monthlyDataPlanInMB = Long.parseLong(sp.getString("pref_key_monthly_data_plan", "1024"));
        // The thread is only built here; onStart starts it after its own first direct read.
        statisticsRefreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isStatisticsRefreshThreadRunning = true;
                while(true)
                {
                    MainFragmentStatisticsPanelInfo info = Tools.getSmallStatistic(context, sp);
                    Message message = new Message();
                    message.obj = info;
                    message.what = HANDLER_UPDATE_STATISTICS;
                    // The snapshot is read on this thread and handed over as a message, so only
                    // the handler touches the views.
                    handler.sendMessage(message);

                    try {
                        // If an interrupt arrives during the read, it stays pending, so this sleep
                        // throws at once and the loop still ends.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        //interrupted in onDestroy, so stop refreshing
                        return;
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A newly inflated view needs its own ad, so the cached AdView is dropped each time the
        // view is inflated.
        mAdView = null;
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    AdView mAdView;
    @Override
    public void onStart() {
        super.onStart();

        // The ad is requested only once per view; later onStart calls keep the loaded AdView.
        if(mAdView == null)
        {
            mAdView = (AdView)getView().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // Listeners are reattached on each start; every button routes to this fragment's single
        // onClick.
        getView().findViewById(R.id.main_fragment_show_mobile_usage_button).setOnClickListener(this);
        getView().findViewById(R.id.main_fragment_show_wifi_usage_button).setOnClickListener(this);
        getView().findViewById(R.id.main_fragment_change_usage_layout).setOnClickListener(this);
        getView().findViewById(R.id.main_fragment_mobile_usage_open_button).setOnClickListener(this);
        getView().findViewById(R.id.main_fragment_wifi_usage_open_button).setOnClickListener(this);
        getView().findViewById(R.id.main_fragment_solve_problem_button).setOnClickListener(this);
        getView().findViewById(R.id.open_privacy).setOnClickListener(this);

        //since onClick will toggle the status, and after toggling it twice the status will return to what
        //it was, it's safe for us to call it twice so initializing doesn't miss anything
        onClick(getView().findViewById(R.id.main_fragment_change_usage_layout));
        onClick(getView().findViewById(R.id.main_fragment_change_usage_layout));

        //now initialize the other buttons, layouts and TextViews
        wiFiTodayUsageTextView = (TextView)getView().findViewById(R.id.main_fragment_wifi_today_usage_text_view);
        wiFiThisMonthUsageTextView = (TextView)getView().findViewById(R.id.main_fragment_wifi_monthly_usage_text_view);
        wiFiNextSettlementDayTextView = (TextView)getView().findViewById(R.id.main_fragment_wifi_next_settlement_day_text_view);

        mobileTodayUsageTextView = (TextView)getView().findViewById(R.id.main_fragment_mobile_today_usage_text_view);
        mobileThisMonthUsageTextView = (TextView)getView().findViewById(R.id.main_fragment_mobile_monthly_usage_text_view);
        mobileNextSettlementDayTextView = (TextView)getView().findViewById(R.id.main_fragment_mobile_next_settlement_day_text_view);

        remainingDataTextView = (TextView)getView().findViewById(R.id.main_fragment_remaining_text_view);
        recommendedUsagePerDayTextView = (TextView)getView().findViewById(R.id.main_fragment_recommended_usage_per_day);

        waveView = (WaveView)getView().findViewById(R.id.wave);

        // A new WaveHelper is built and started on every onStart, for the wave view found in the
        // current layout.
        mWaveHelper = new WaveHelper(waveView);

        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        mWaveHelper.start();

        // With the flag false, these priming calls fill the settlement-day text without resetting
        // EXTRA_LAST_WARNING_SHOW_DAY.
        isOrganicPreferenceChange = false;
        onSharedPreferenceChanged(sp, "pref_key_remaining_data_value");
        onSharedPreferenceChanged(sp, "pref_key_settlement_day");
        isOrganicPreferenceChange = true;

        //Update the primitive statistics immediately so the users don't see the zero values
        MainFragmentStatisticsPanelInfo info = Tools.getSmallStatistic(context, sp);
        Message message = new Message();
        message.obj = info;
        message.what = HANDLER_UPDATE_STATISTICS;
        // sendMessage queues this message, so the panel fills just after onStart returns rather
        // than inside it.
        handler.sendMessage(message);

        // Started after the first read, which creates the database on a first run; two first
        // reads at once would both try to create its table.
        if(!isStatisticsRefreshThreadRunning)
        {
            statisticsRefreshThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupting ends the loop through the return in run's catch block.
        statisticsRefreshThread.interrupt();
        statisticsRefreshThread = null;
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.main_fragment_change_usage_layout:
                // Flips the stored flag and shows the matching panel. Example: a stored true
                // becomes false, so the Wi-Fi layout shows, its icon gets the highlight tint and
                // the mobile icon is dimmed.
                boolean showMobileUsageLayout = !sp.getBoolean(EXTRA_SHOW_MOBILE_USAGE_LAYOUT, true);

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(EXTRA_SHOW_MOBILE_USAGE_LAYOUT, showMobileUsageLayout);
                // commit writes synchronously, so the next read of the flag, including the second
                // toggle from onStart, sees this value.
                editor.commit();

                if(showMobileUsageLayout)
                {
                    getView().findViewById(R.id.main_fragment_mobile_usage_layout).setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
                    getView().findViewById(R.id.main_fragment_wifi_usage_layout).setVisibility(View.INVISIBLE);

                    ((ImageView)getView().findViewById(R.id.main_fragment_show_mobile_image_view)).setColorFilter(Color.parseColor("#ffffff"));
                    ((ImageView)getView().findViewById(R.id.main_fragment_show_wifi_image_view)).setColorFilter(Color.parseColor("#acacac"));
                }
                else
                {
                    getView().findViewById(R.id.main_fragment_wifi_usage_layout).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.main_fragment_mobile_usage_layout).setVisibility(View.INVISIBLE);

                    ((ImageView)getView().findViewById(R.id.main_fragment_show_wifi_image_view)).setColorFilter(Color.parseColor("#ffffff"));
                    ((ImageView)getView().findViewById(R.id.main_fragment_show_mobile_image_view)).setColorFilter(Color.parseColor("#acacac"));
                }

                break;

            case R.id.main_fragment_mobile_usage_open_button:
                // These buttons hand the action to the host activity, which must be a MainActivity
                // or the cast throws.
                MainActivity activity = (MainActivity)getActivity();
                activity.onMobileUsageOpenClick();
                break;

            case R.id.main_fragment_show_mobile_usage_button:
                ((ImageView)getView().findViewById(R.id.main_fragment_show_mobile_image_view)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView)getView().findViewById(R.id.main_fragment_show_wifi_image_view)).setColorFilter(Color.parseColor("#acacac"));

                // Stores false and then runs the toggle, so the flag ends as true and the mobile
                // panel shows; writing the opposite value first is what makes the shared toggle
                // land on mobile.
                editor = sp.edit();
                editor.putBoolean(EXTRA_SHOW_MOBILE_USAGE_LAYOUT, false);
                editor.commit();
                onClick(getView().findViewById(R.id.main_fragment_change_usage_layout));
                break;

            case R.id.main_fragment_show_wifi_usage_button:
                ((ImageView)getView().findViewById(R.id.main_fragment_show_wifi_image_view)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView)getView().findViewById(R.id.main_fragment_show_mobile_image_view)).setColorFilter(Color.parseColor("#acacac"));

                // Mirror of the mobile case: stores true, the toggle flips it to false, and the
                // Wi-Fi panel shows.
                editor = sp.edit();
                editor.putBoolean(EXTRA_SHOW_MOBILE_USAGE_LAYOUT, true);
                editor.commit();
                onClick(getView().findViewById(R.id.main_fragment_change_usage_layout));
                break;

            case R.id.main_fragment_wifi_usage_open_button:
                activity = (MainActivity)getActivity();
                activity.onWiFiUsageOpenClick();
                break;

            case R.id.main_fragment_solve_problem_button:
                activity = (MainActivity)getActivity();
                activity.onSolveProblemClick();
                break;

            case R.id.open_privacy:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.example/app-privacy-policy/"));
                // Opens the privacy page in whichever app handles viewing that link.
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        switch(key)
        {
            case "pref_key_settlement_day":
                // Both panels show the same day count from Tools.getDaysInNextSettlement, followed
                // by the day suffix.
                int daysInNextSettlementDate = Tools.getDaysInNextSettlement(context, sp);
                wiFiNextSettlementDayTextView.setText(daysInNextSettlementDate + getResources().getString(R.string.day));
                mobileNextSettlementDayTextView.setText(daysInNextSettlementDate + getResources().getString(R.string.day));

                // The same reset is used for both keys, and it runs only when the change did not
                // come from the priming calls in onStart.
                if(isOrganicPreferenceChange)
                {
                    SharedPreferences.Editor mEditor = sp.edit();
                    mEditor.putInt(Constants.EXTRA_LAST_WARNING_SHOW_DAY, 0);
                    mEditor.commit();
                }
                break;

            case "pref_key_monthly_data_plan":
                // Re-read with the same 1024 default as in onCreate, so the field matches the
                // stored plan after each edit.
                monthlyDataPlanInMB = Long.parseLong(preferences.getString(key, "1024"));

                if(isOrganicPreferenceChange)
                {
                    SharedPreferences.Editor mEditor = sp.edit();
                    mEditor.putInt(Constants.EXTRA_LAST_WARNING_SHOW_DAY, 0);
                    mEditor.commit();
                }
                break;
        }
    }

    /**
     * Applies the background and wave colours only while the fragment in fragment_container has
     * the tag TAG_MAIN_FRAGMENT. If the wave has no size yet, a helper thread checks every 50 ms
     * while the fragment is added and then applies the colours on the UI thread if it still has a
     * view.
     */
    public void refreshViewColors(final int backDrawableID, final int circleBorderColor, final int waveColor)
    {
        // A detached fragment has no manager, so nothing is recoloured.
        if(getFragmentManager() == null)
        {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        String tag = fragment.getTag();

        if(!tag.equals(Constants.TAG_MAIN_FRAGMENT))
        {
            return;
        }

        //If waveView's width or height is still 0, it hasn't been laid out yet
        if(waveView.getWidth() == 0 || waveView.getHeight() == 0)
        {
            // Each call that finds the wave unsized starts its own polling thread, and the
            // snapshot handler can call this method on every refresh.
            Thread refreshViewColorsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Interrupts are ignored: the loop keeps polling until the wave has a non-zero
                    // width and height, or the fragment leaves the screen.
                    while(isAdded() && (waveView.getWidth() == 0 || waveView.getHeight() == 0))
                    {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {

                        }
                    }
                    // The fragment may have been removed while polling, so the activity and then
                    // the view are checked; runOnUiThread moves the view changes onto the UI
                    // thread.
                    Activity activity = getActivity();
                    if(activity == null)
                    {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getView() == null)
                            {
                                return;
                            }
                            getView().setBackgroundResource(backDrawableID);
                            waveView.setCircleBackground(circleBorderColor);
                            waveView.setBorder(10, circleBorderColor);
                            waveView.setWaveColor(0, waveColor);
                        }
                    });
                }
            });
            refreshViewColorsThread.start();
        }
        else
        {
            // The wave is already laid out, so the colours apply at once on the calling thread.
            getView().setBackgroundResource(backDrawableID);
            waveView.setCircleBackground(circleBorderColor);
            waveView.setBorder(10, circleBorderColor);
            waveView.setWaveColor(0, waveColor);
        }
    }

    public void onAdviceAppear()
    {
        // Without a view the call does nothing, so calls before inflation or after teardown are
        // ignored.
        if(getView() == null)
        {
            return;
        }

        //Hide wave and info panel
        getView().findViewById(R.id.main_fragment_usage_wave_and_info_layout).setVisibility(View.INVISIBLE);

        //Animate to show advice layout
        final View adviceLayout = getView().findViewById(R.id.main_fragment_advice_layout);
        // Fades in once over 500 ms; the layout becomes visible only as the fade starts.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                adviceLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        adviceLayout.startAnimation(alphaAnimation);
    }

    public void onAdviceDisappear(boolean isImmediately)
    {
        if(getView() == null)
        {
            return;
        }

        final View adviceLayout = getView().findViewById(R.id.main_fragment_advice_layout);

        //If it should take effect immediately, we just do it without animation
        if(isImmediately)
        {
            // Immediate mode swaps the two layouts in one step and sends no handler message.
            adviceLayout.setVisibility(View.INVISIBLE);
            //Now show the wave and info layout
            getView().findViewById(R.id.main_fragment_usage_wave_and_info_layout).setVisibility(View.VISIBLE);
            return;
        }
        //Animate to hide advice layout
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setRepeatCount(0);
        // The fade-out runs 500 ms; when it ends, the handler fades the wave panel in over another
        // 500 ms, so the whole swap takes about a second.
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                adviceLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adviceLayout.setVisibility(View.INVISIBLE);
                //After this layout disappears, we should show the wave and info layout
                handler.sendEmptyMessage(HANDLER_START_WAVE_AND_INFO_APPEAR_ANIMATION);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        adviceLayout.startAnimation(alphaAnimation);
    }

    //This method toggles visibility
    public void onAdviceLayoutToggle()
    {
        View adviceLayout = getView().findViewById(R.id.main_fragment_advice_layout);

        // Only INVISIBLE counts as hidden; VISIBLE or GONE both lead to the animated hide.
        if(adviceLayout.getVisibility() == View.INVISIBLE)
        {
            onAdviceAppear();
        }
        else
        {
            onAdviceDisappear(false);
        }
    }

    /**
     * Maps the remaining ratio to the wave level and one of four colour sets. Example: 0.35 fails
     * the 0.4 check and passes 0.3, so it gets the medium set; 0.1 or any negative ratio falls to
     * the last set.
     */
    private void update(float remainingAndMonthlyPlanRatio)
    {
        waveView.setWaterLevelRatio(remainingAndMonthlyPlanRatio);

        if(remainingAndMonthlyPlanRatio >= 0.4f)
        {
            refreshViewColors(R.drawable.usage_max_back, Color.parseColor("#34933F"), Color.parseColor("#46ab4f"));
        }
        else if(remainingAndMonthlyPlanRatio >= 0.3f)
        {
            refreshViewColors(R.drawable.usage_medium_back, Color.parseColor("#DC861F"), Color.parseColor("#e7971e"));
        }
        else if(remainingAndMonthlyPlanRatio >= 0.15f)
        {
            refreshViewColors(R.drawable.usage_low_back, Color.parseColor("#D86417"), Color.parseColor("#e66f11"));
        }
        else
        {
            refreshViewColors(R.drawable.usage_min_back, Color.parseColor("#CC4331"), Color.parseColor("#d5503d"));
        }
    }
}
