/*
 * Hosts the app's screens as fragments inside fragment_container and keeps the CustomActionBar in
 * step with them. onCreate links the bar to this activity, starts loading an interstitial ad,
 * registers a back-stack listener, adds MainFragment on a fresh start and starts
 * SpeedometerService. Each open method replaces the container's fragment under a fixed tag and
 * pushes the change onto the back stack. That push, or a later pop, fires the listener, which
 * passes the new top fragment's tag to the bar. The advice methods find MainFragment by tag and
 * forward the call to it.
 */
package com.selmetor.internet.speed.meter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selmetor.internet.speed.meter.utils.Constants;

/**
 * App's main activity.
 * @see com.selmetor.internet.speed.meter.MainFragment
 * @see com.selmetor.internet.speed.meter.CustomActionBar
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener {

    /* ********* VARIABLES ********* */

    // action bar
    CustomActionBar actionBar;
    /**
     * Loaded once in onCreate. The usage and settings open methods show it only if loading has
     * finished by the time they run.
     */
    InterstitialAd mInterstitialAd;

    /* ********* STANDARD METHODS ********* */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        actionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        // Must come before any back-stack change or bar click, because those paths cast and call
        // the stored activity.
        actionBar.setActivity(this);

        // ads
        mInterstitialAd =new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        // Loading runs in the background, so the later isLoaded checks may be false for some time
        // after startup.
        mInterstitialAd.loadAd(adRequest);


        // BackStack changing listener which sets proper title and invalidate action bar's element
        // visibility for them after back stack's fragments changing.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Reads whichever fragment sits in the container after the push or pop. Its tag
                // selects the bar's title and button state.
                Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
                actionBar.invalidateForFragment(fragment.getTag());
            }
        });

        // Method MainActivity's fragment's init and put it into fragment_container.
        if(findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the earlier fragments itself, so adding
            // another would stack a duplicate. This early return also skips the startService call
            // below.
            if (savedInstanceState != null) {
                return;
            }

            MainFragment mainFragment = new MainFragment();

            // Not added to the back stack, so no listener event fires for it, and pressing back
            // from the main screen leaves the activity.
            getFragmentManager()
                    .beginTransaction()
                    .add(
                            R.id.fragment_container,
                            mainFragment,
                            Constants.TAG_MAIN_FRAGMENT
                    )
                    .commit();
        }

        // Starting of SpeedometerService.
        startService(
                new Intent(
                        MainActivity.this,
                        SpeedometerService.class
                )
        );
    }

    /**
     * Empty, so the View.OnClickListener interface has no effect here.
     */
    @Override
    public void onClick(View v) {

    }

    /* ********* NOT STANDARD METHODS ********* */

    /**
     * Method which opens RegularDataPlanSettingsFragment.
     */
    public void onRegularDataPlanSettingsOpen(){
        // With addToBackStack, pressing back pops this replace and brings the previous fragment
        // back, which then triggers the listener.
        getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(
                        R.id.fragment_container,
                        new RegularDataPlanSettingsFragment(),
                        Constants.TAG_REGULAR_DATA_PLAN_SETTINGS_FRAGMENT
                )
                .commit();
    }

    /**
     * Method which opens mobile UsageFragment.
     */
    public void onMobileUsageOpenClick(){

        // The ad is shown before the commit, so the fragment swap happens behind the ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        // The usage type is passed through the constructor to choose between mobile and Wi-Fi
        // data.
        UsageFragment usageFragment =
                new UsageFragment(Constants.TYPE_MOBILE_USAGE);

        getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(
                        R.id.fragment_container,
                        usageFragment,
                        Constants.TAG_MOBILE_USAGE_FRAGMENT
                )
                .commit();
    }

    /**
     * Method which opens WiFi UsageFragment.
     */
    public void onWiFiUsageOpenClick(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        UsageFragment usageFragment =
                new UsageFragment(Constants.TYPE_WiFi_USAGE);

        getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(
                        R.id.fragment_container,
                        usageFragment,
                        Constants.TAG_WIFI_USAGE_FRAGMENT
                )
                .commit();


        Log.i("tags", "clicked");
    }

    /**
     * Method which opens SettingsFragment.
     */
    public void onSettingsOpenClick(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(
                        R.id.fragment_container,
                        new SettingsFragment(),
                        Constants.TAG_SETTINGS_FRAGMENT
                )
                .commit();
    }

    /**
     * Method which opens SolveProblemFragment.
     */
    public void onSolveProblemClick(){
        // Like the data plan screen, this one opens without the interstitial check.
        getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(
                        R.id.fragment_container,
                        new SolveProblemFragment(),
                        Constants.TAG_SOLVE_PROBLEM_FRAGMENT
                )
                .commit();
    }

    /**
     * Method which is called when a fragment other than MainFragment is shown.
     * This method wraps helper "disappear advice" function, MainFragment.onAdviceDisappear.
     * @see com.selmetor.internet.speed.meter.MainFragment
     * @param disappear
     */
    public void onAdviceDisappear(boolean disappear){
        // Passing false does nothing.
        if(disappear) {
            // A replaced MainFragment can still be found by tag while its transaction is on the
            // back stack. The lookup returns null if it is gone.
            Fragment mainFragment = getFragmentManager().findFragmentByTag(Constants.TAG_MAIN_FRAGMENT);

            if(mainFragment != null) {
                ((MainFragment)mainFragment).onAdviceDisappear(true);
            }
        }
    }

    /**
     * Method which is called after the action bar's advice button click.
     * Method wraps helper MainFragment.onAdviceLayoutToggle function.
     * @see com.selmetor.internet.speed.meter.MainFragment
     */
    public void onAdviceLayoutToggle(){
        // If MainFragment cannot be found, the toggle is silently ignored.
        Fragment mainFragment = getFragmentManager().findFragmentByTag(Constants.TAG_MAIN_FRAGMENT);

        if(mainFragment != null) {
            ((MainFragment)mainFragment).onAdviceLayoutToggle();
        }
    }
}
