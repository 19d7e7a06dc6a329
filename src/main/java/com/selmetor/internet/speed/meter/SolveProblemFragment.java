/*
 * Plays a scripted hand-gesture demo when the see-example button is pressed. A finger image moves
 * to the phone's left button and presses it, the recent-apps layout slides up, and the finger
 * moves to the icon and presses it. Finger and icon then slide down together, the icon slides
 * back, and the small lock and icon label appear. Each step starts from onAnimationEnd, which
 * routes on the ending animation's duration, or from a Handler that background threads message
 * after sleeping to space the steps. View references are taken in onStart, and a flag blocks a new
 * run until the last animation ends.
 */
package com.selmetor.internet.speed.meter;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SolveProblemFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {
    /**
     * These durations double as identifiers, so all five must stay distinct; giving two the same
     * value would route one animation's events to the other's step.
     */
    private static final int ANIMATION_FINGER_FIRST_ANIM_DURATION = 500;
    private static final int ANIMATION_RECENT_APPS_ANIM_DURATION = 501;
    private static final int ANIMATION_FINGER_AND_ICON_ANIM_DURATION = 502;
    private static final int ANIMATION_FINGER_SECOND_ANIM_DURATION = 210;
    private static final int ANIMATION_ICON_SECOND_ANIM_DURATION = 510;

    /**
     * Message codes for the handler; each names one UI change run on the handler's thread.
     */
    private static final int HANDLER_FINGER = 1;
    private static final int HANDLER_FINGER_CLICKED = 2;
    private static final int HANDLER_FINGER_CHANGE_PLACE_FIRST = 3;
    private static final int HANDLER_RECENT_APPS_START_ANIMATION = 4;
    private static final int HANDLER_START_FINGER_SECOND_ANIMATION = 5;
    private static final int HANDLER_FINGER_CHANGE_PLACE_SECOND = 6;
    private static final int HANDLER_START_FINGER_AND_ICON_ANIMATION = 7;
    private static final int HANDLER_START_ICON_SECOND_ANIMATION = 8;
    private ImageView fingerView;
    private TranslateAnimation recentAppsAnimation;
    private TranslateAnimation fingerSecondAnimation;
    private TranslateAnimation fingerAndIconAnimation;
    private TranslateAnimation iconSecondAnimation;
    private ImageView phoneLeftButtonView;
    private View recentAppsLayout;
    private View iconView;
    private TextView iconTextView;
    private View smallLockImageView;
    private float animationDeltaX;
    private float animationDeltaY;
    /**
     * Cleared when a run starts and set again only at the end of the last animation, so a click
     * mid-run is ignored.
     */
    private boolean isAllowedToClickShowExampleButton = true;
    /**
     * Built in a field initializer without a Looper, so it uses the looper of the thread that
     * creates the fragment. The sleeping background threads below send it message codes so that
     * view changes happen there, in the order sent.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FINGER:
                    fingerView.setImageResource(R.drawable.finger);
                    break;
                case HANDLER_FINGER_CHANGE_PLACE_FIRST:
                    // A TranslateAnimation without fill-after snaps the view back, so the finger
                    // is actually moved to where its first animation ended: centred over the
                    // button horizontally and level with its top. For example, a button at left
                    // 100 and width 80 with a finger 40 wide gives leftMargin 120.
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.finger_width),
                            (int) getResources().getDimension(R.dimen.finger_width));
                    lp1.leftMargin = getRelativeLeft(phoneLeftButtonView) + (phoneLeftButtonView.getWidth() - fingerView.getWidth()) / 2;
                    lp1.topMargin = getRelativeTop(phoneLeftButtonView);
                    fingerView.setLayoutParams(lp1);
                    fingerView.requestLayout();
                    break;
                case HANDLER_FINGER_CLICKED:
                    fingerView.setImageResource(R.drawable.finger_clicked_white);
                    break;
                case HANDLER_RECENT_APPS_START_ANIMATION:
                    recentAppsLayout.setVisibility(View.VISIBLE);
                    recentAppsLayout.startAnimation(recentAppsAnimation);
                    break;
                case HANDLER_START_FINGER_SECOND_ANIMATION: {
                    fingerView.startAnimation(fingerSecondAnimation);
                    break;
                }
                case HANDLER_START_ICON_SECOND_ANIMATION: {
                    iconView.startAnimation(iconSecondAnimation);
                    break;
                }
                case HANDLER_FINGER_CHANGE_PLACE_SECOND:
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.finger_width),
                            (int) getResources().getDimension(R.dimen.finger_width));
                    lp.leftMargin = getRelativeLeft(iconView) + (iconView.getWidth() - fingerView.getWidth()) / 2;
                    // Same centring rule as the second animation's delta in onAnimationEnd,
                    // including the subtracted half height difference, so the finger stays where
                    // that animation left it; an icon 60 high and a finger 40 high put it 10 above
                    // the icon's top.
                    lp.topMargin = getRelativeTop(iconView) - (iconView.getHeight() - fingerView.getHeight()) / 2;
                    fingerView.setLayoutParams(lp);
                    fingerView.requestLayout();
                    Log.i("tags", "END2");
                    break;
                case HANDLER_START_FINGER_AND_ICON_ANIMATION:
                    // The label is hidden while the icon moves and shown again after the last
                    // step; one animation object drives both views so they move as one.
                    iconTextView.setVisibility(View.INVISIBLE);
                    fingerView.startAnimation(fingerAndIconAnimation);
                    iconView.startAnimation(fingerAndIconAnimation);
                    break;
            }
            return true;
        }
    });


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.solve_problem_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        view.findViewById(R.id.solve_problem_see_example_button).setOnClickListener(this);
        fingerView = (ImageView) view.findViewById(R.id.solve_problem_finger_image_view);
        phoneLeftButtonView = (ImageView) view.findViewById(R.id.solve_problem_phone_left_button_image_view);
        recentAppsLayout = view.findViewById(R.id.solve_problem_recent_layout);
        iconView = view.findViewById(R.id.solve_problem_icon_image_view);
        iconTextView = (TextView) view.findViewById(R.id.solve_problem_icon_text_view);
        smallLockImageView = view.findViewById(R.id.solve_problem_small_lock_image_view);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.solve_problem_see_example_button) {
            if (!isAllowedToClickShowExampleButton) {
                return;
            }
            // Resets the views a previous run left visible before starting again.
            getView().findViewById(R.id.solve_problem_small_lock_image_view).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.solve_problem_recent_layout).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.solve_problem_small_lock_image_view).invalidate();
            // Offset from the finger's laid-out position to the button-centred spot; e.g. button
            // left 100, finger left 300, widths 80 and 40 give -180. The width difference is
            // halved in integer arithmetic before conversion to float.
            animationDeltaX = (getRelativeLeft(phoneLeftButtonView)) - (getRelativeLeft(fingerView)) + (phoneLeftButtonView.getWidth() - fingerView.getWidth()) / 2;
            animationDeltaY = getRelativeTop(phoneLeftButtonView) - getRelativeTop(fingerView);

            TranslateAnimation animationFinger = new TranslateAnimation(0, animationDeltaX, 0, animationDeltaY);
            animationFinger.setAnimationListener(this);
            animationFinger.setDuration(ANIMATION_FINGER_FIRST_ANIM_DURATION);

            // Starts one layout height below its place and slides up; the height is still measured
            // because the layout was made INVISIBLE, not GONE.
            recentAppsAnimation = new TranslateAnimation(0, 0, recentAppsLayout.getHeight(), 0);
            recentAppsAnimation.setAnimationListener(this);
            recentAppsAnimation.setDuration(ANIMATION_RECENT_APPS_ANIM_DURATION);

            fingerView.startAnimation(animationFinger);
            isAllowedToClickShowExampleButton = false;
        }

    }

    /**
     * Sums left offsets up the parent chain until the parent is the main layout; e.g. a view at
     * left 10 inside a container at left 50 that sits in the main layout yields 60. The target
     * must be nested inside that layout for the walk to stop.
     */
    private int getRelativeLeft(View target) {
        View parent = (View) target.getParent();
        if (parent.getId() == R.id.solve_problem_mainLayout) {
            return target.getLeft();
        }
        return target.getLeft() + getRelativeLeft((View) target.getParent());
    }

    /**
     * Same walk as getRelativeLeft, summing top offsets.
     */
    private int getRelativeTop(View target) {
        View parent = (View) target.getParent();
        if (parent.getId() == R.id.solve_problem_mainLayout) {
            return target.getTop();
        }
        return target.getTop() + getRelativeTop((View) target.getParent());
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Each animation has its own duration, which is used to tell them apart
        switch ((int) animation.getDuration()) {
            case ANIMATION_FINGER_FIRST_ANIM_DURATION:
                fingerView.setVisibility(View.VISIBLE);
                break;
            case ANIMATION_RECENT_APPS_ANIM_DURATION:
                recentAppsLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int duration = (int) animation.getDuration();
        switch (duration) {
            case ANIMATION_FINGER_FIRST_ANIM_DURATION:
                // Runs off the main thread so the sleeps don't block it. The finger is moved onto
                // the button, shown pressed after 500 ms, and released after 1500 ms more, and
                // then the recent-apps slide starts. An interrupted sleep is only printed and the
                // sequence carries on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(HANDLER_FINGER_CHANGE_PLACE_FIRST);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        handler.sendEmptyMessage(HANDLER_FINGER_CLICKED);

                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(HANDLER_FINGER);

                        handler.sendEmptyMessage(HANDLER_RECENT_APPS_START_ANIMATION);
                    }
                }).start();

                break;
            case ANIMATION_RECENT_APPS_ANIM_DURATION: {
                // Measured from where the first handler step placed the finger, not from its
                // original spot.
                float deltaX = (getRelativeLeft(iconView)) - (getRelativeLeft(fingerView)) + (iconView.getWidth() - fingerView.getWidth()) / 2;
                float deltaY = getRelativeTop(iconView) - getRelativeTop(fingerView) - (iconView.getHeight() - fingerView.getHeight()) / 2;
                fingerSecondAnimation = new TranslateAnimation(0, deltaX, 0, deltaY);
                fingerSecondAnimation.setDuration(ANIMATION_FINGER_SECOND_ANIM_DURATION);
                fingerSecondAnimation.setAnimationListener(this);

                // Queued rather than started here, so the animation begins after this end callback
                // returns.
                handler.sendEmptyMessage(HANDLER_START_FINGER_SECOND_ANIMATION);
                break;
            }
            case ANIMATION_FINGER_SECOND_ANIM_DURATION: {
                Log.i("tags", "END1");
                // Queued before the thread starts, so the finger is relocated to the icon before
                // the pressed image shows 100 ms later.
                handler.sendEmptyMessage(HANDLER_FINGER_CHANGE_PLACE_SECOND);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        handler.sendEmptyMessage(HANDLER_FINGER_CLICKED);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        float iconHeight = iconView.getHeight();


                        // Slides down by one icon height and, with fill-after, holds there; the
                        // field is set before its start message is sent because the handler case
                        // reads it.
                        fingerAndIconAnimation = new TranslateAnimation(0, 0, 0, iconHeight);
                        fingerAndIconAnimation.setDuration(ANIMATION_FINGER_AND_ICON_ANIM_DURATION);
                        fingerAndIconAnimation.setAnimationListener(SolveProblemFragment.this);
                        fingerAndIconAnimation.setFillAfter(true);
                        handler.sendEmptyMessage(HANDLER_START_FINGER_AND_ICON_ANIMATION);

                    }
                }).start();
                break;
            }
            case ANIMATION_FINGER_AND_ICON_ANIM_DURATION: {
                float iconHeight = iconView.getHeight();

                // Starts the icon one height below its place, matching where the previous
                // animation left it, and brings it back; it starts 1000 ms later together with the
                // finger image reset.
                iconSecondAnimation = new TranslateAnimation(0, 0, iconHeight, 0);
                iconSecondAnimation.setFillAfter(true);
                iconSecondAnimation.setDuration(ANIMATION_ICON_SECOND_ANIM_DURATION);
                iconSecondAnimation.setAnimationListener(this);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(HANDLER_START_ICON_SECOND_ANIMATION);
                        handler.sendEmptyMessage(HANDLER_FINGER);
                    }
                }).start();
                break;
            }
            case ANIMATION_ICON_SECOND_ANIM_DURATION: {

                // Last step: reveals the lock and label hidden during the run and allows the
                // button to start a new run.
                smallLockImageView.setVisibility(View.VISIBLE);
                iconTextView.setVisibility(View.VISIBLE);

                isAllowedToClickShowExampleButton = true;
            }

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
