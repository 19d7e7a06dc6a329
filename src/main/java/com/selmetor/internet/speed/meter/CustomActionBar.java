/*
 * Builds the app's top bar by inflating its own layout, which holds a back button, a blinking
 * advice button, a settings button and a title. MainActivity calls setActivity once the bar exists
 * and calls invalidateForFragment whenever its back stack changes. invalidateForFragment resets
 * every element to a base state, then uses the shown fragment's tag to choose the title and which
 * buttons are visible. onClick forwards each button press to the stored activity, so setActivity
 * must run before any non-main tag is passed in or the advice and settings buttons are pressed.
 */
package com.selmetor.internet.speed.meter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmetor.internet.speed.meter.utils.Constants;

/**
 * CustomActionBar class is an action bar which is used in MainActivity.
 * It contains two buttons ("Show Advice" button and "Back Button"), the fragment's name and
 * an app's settings button. Action bar's "Back Button" performs a back press action.
 */
public class CustomActionBar extends RelativeLayout implements View.OnClickListener {

    /* ********* PRIVATE VARIABLES ********* */

    private Context context;
    /**
     * Null until setActivity runs. Only the back-button branch of onClick checks for null; the
     * other branches and invalidateForFragment cast it directly.
     */
    private Activity activity;

    private View mainView;
    private ImageView backButtonImageView;
    private ImageView adviceButtonImageView;
    private ImageButton settingsButton;
    private TextView fragmentNameTextView;

    /**
     * One animation is shared across the bar: alpha goes from 1 to 0 over 1000 ms and then
     * reverses forever, so a full blink takes 2000 ms. The same object is restarted each time the
     * main screen returns.
     */
    private AlphaAnimation alphaAnimation;

    /* ********* STANDARD METHODS ********* */

    /**
     * Standard constructor.
     */
    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // init reads the context field, so that field must be assigned before init is called.
        init();
    }

    /* ********* NOT STANDARD METHODS ********* */

    public void setActivity(Activity activity) {
        // Used for getting current MainActivity instance and then performing MainActivity's
        // methods.
        this.activity = activity;
    }

    /**
     * Method which inflates custom_action_bar_layout and performes it initialization.
     */
    public void init(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and attached by the addView at the end of init.
        // Because there is no parent, the root's layout_ attributes from the XML are not applied.
        mainView = inflater.inflate(
                R.layout.custom_action_bar_layout,
                null,
                false
        );

        backButtonImageView =
                (ImageView)mainView.findViewById(R.id.custom_action_bar_back_button_image_view);
        backButtonImageView.setOnClickListener(this);
        // Stays hidden until invalidateForFragment is given a non-main tag. The first MainFragment
        // is added without the back stack, so the bar keeps this starting state.
        backButtonImageView.setVisibility(INVISIBLE);

        adviceButtonImageView =
                (ImageView)mainView.findViewById(R.id.custom_action_bar_advice_show_button_image_view);
        adviceButtonImageView.setOnClickListener(this);
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setDuration(1000);
        // The advice button blinks from the start, matching the initial main screen.
        adviceButtonImageView.startAnimation(alphaAnimation);

        settingsButton =
                (ImageButton)mainView.findViewById(R.id.custom_action_bar_settings_image_button);
        settingsButton.setOnClickListener(this);

        fragmentNameTextView =
                (TextView) mainView.findViewById(R.id.custom_action_bar_fragment_name_text_view);

        addView(mainView);
    }

    /**
     * Method which performes "invalidation" of action bar for current fragment.
     * It's setting action bar's background color,
     * fragments names and visibility of action bar's elements for current fragment.
     * @param tag - tag of current fragment
     */
    public void invalidateForFragment(String tag){
        // Sets the base state for every call: the bar_chart_color background, and the advice
        // button hidden with its animation cleared. Each branch then turns on only what it needs.
        // A tag that matches no branch leaves this base state and keeps the previous title and
        // button visibility.
        this.setBackgroundResource(R.color.bar_chart_color);
        adviceButtonImageView.setVisibility(INVISIBLE);
        adviceButtonImageView.setAnimation(null);
        adviceButtonImageView.invalidate();

        // equals is called on the tag, so the tag must not be null.
        if(tag.equals(Constants.TAG_MAIN_FRAGMENT)) {
            backButtonImageView.setVisibility(INVISIBLE);
            adviceButtonImageView.setVisibility(VISIBLE);
            // Restarts the shared animation after the setAnimation(null) above cleared it.
            adviceButtonImageView.startAnimation(alphaAnimation);
            settingsButton.setVisibility(VISIBLE);
            fragmentNameTextView.setText(
                    this.getResources().getString(R.string.main_fragment_title)
            );
            // Replaces the bar_chart_color set at the top, so only the main screen has a
            // transparent bar.
            this.setBackgroundColor(Color.TRANSPARENT);
        } else if (tag.equals(Constants.TAG_SETTINGS_FRAGMENT)) {
            // Every non-main screen shows the back button, hides settings and asks MainActivity to
            // hide MainFragment's advice panel.
            backButtonImageView.setVisibility(VISIBLE);
            settingsButton.setVisibility(INVISIBLE);
            fragmentNameTextView.setText(
                    this.getResources().getString(R.string.settings_fragment_title)
            );
            ((MainActivity)activity).onAdviceDisappear(true);
        } else if (tag.equals(Constants.TAG_REGULAR_DATA_PLAN_SETTINGS_FRAGMENT)) {
            backButtonImageView.setVisibility(VISIBLE);
            settingsButton.setVisibility(INVISIBLE);
            fragmentNameTextView.setText(
                    this.getResources().getString(R.string.regular_data_plan_settings_fragment_title)
            );
            ((MainActivity)activity).onAdviceDisappear(true);
        } else if (tag.equals(Constants.TAG_MOBILE_USAGE_FRAGMENT)) {
            backButtonImageView.setVisibility(VISIBLE);
            settingsButton.setVisibility(INVISIBLE);
            fragmentNameTextView.setText(
                    this.getResources().getString(R.string.mobile_usage_fragment_title)
            );
            ((MainActivity)activity).onAdviceDisappear(true);
        } else if (tag.equals(Constants.TAG_WIFI_USAGE_FRAGMENT)) {
            backButtonImageView.setVisibility(VISIBLE);
            settingsButton.setVisibility(INVISIBLE);
            fragmentNameTextView.setText(
                    this.getResources().getString(R.string.wifi_usage_fragment_title)
            );
            ((MainActivity)activity).onAdviceDisappear(true);
        } else if (tag.equals(Constants.TAG_SOLVE_PROBLEM_FRAGMENT)) {
            backButtonImageView.setVisibility(VISIBLE);
            settingsButton.setVisibility(INVISIBLE);
            fragmentNameTextView.setText(
                    this.getResources().getString(R.string.solve_problem_fragment_title)
            );
            ((MainActivity)activity).onAdviceDisappear(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_action_bar_back_button_image_view:
                // Acts only while the back button is shown, which is never on the main screen.
                if(v.getVisibility() == VISIBLE) {
                    if(activity != null) {
                        activity.onBackPressed();
                    }
                }
                break;

            // MainActivity passes this on to MainFragment.onAdviceLayoutToggle, if that fragment
            // can be found.
            case R.id.custom_action_bar_advice_show_button_image_view:
                ((MainActivity)activity).onAdviceLayoutToggle();
                break;

            // MainActivity may show an interstitial ad before opening SettingsFragment.
            case R.id.custom_action_bar_settings_image_button:
                ((MainActivity)activity).onSettingsOpenClick();
                break;
        }
    }
}
