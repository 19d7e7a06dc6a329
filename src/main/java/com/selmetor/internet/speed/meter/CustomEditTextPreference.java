package com.selmetor.internet.speed.meter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Class CustomEditTextPreference is a custom EditTextPreference
 * which shows an "MB" label next to the edit field and resets
 * "pref_key_monthly_data_plan" to its default when a too small value is entered.
 */
public class CustomEditTextPreference extends EditTextPreference
implements SharedPreferences.OnSharedPreferenceChangeListener{

    /* ********* PRIVATE VARIABLES ********* */

    private Context context;

    /* ********* STANDARD METHODS ********* */

    /**
     * Standard constructor.
     */
    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // Registered each time the dialog view is bound. SharedPreferences ignores a second
        // registration of the same listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        TextView textView=new TextView(getContext());
        // 20 dp converted to pixels for this screen and truncated to int. For example, density 2.0
        // gives 40 px.
        int horizontalPadding =
                (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20.0f,
                        getContext().getResources().getDisplayMetrics()
                );

        textView.setPadding(0, 0, horizontalPadding, 0);
        textView.setText("MB");

        ViewGroup dialogViewContainer = (ViewGroup)view;
        LinearLayout editTextContainer = null;

       // If several children are LinearLayouts, the last one is kept.
       for(int i = 0; i<dialogViewContainer.getChildCount(); i++)
        {
            View v = dialogViewContainer.getChildAt(i);
            if (v instanceof LinearLayout){
               editTextContainer=(LinearLayout)v;
             }
        }

        // The container must be detached from its parent before it is re-added below, because a
        // view can have only one parent.
        dialogViewContainer.removeAllViews();

         RelativeLayout relativeLayout = new RelativeLayout(getContext());
         dialogViewContainer.addView(relativeLayout);

         relativeLayout.addView(editTextContainer);

         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
             RelativeLayout.LayoutParams.WRAP_CONTENT,
             RelativeLayout.LayoutParams.WRAP_CONTENT
         );

         // Pins the MB label to the right edge, vertically centred over the edit field's row.
         params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         params.addRule(RelativeLayout.CENTER_VERTICAL);

         relativeLayout.addView(textView, params);
    }

    /**
     * An emptied field is stored as "0", which the listener below replaces with the default, so
     * the plan's readers always parse a number.
     */
    @Override
    public void setText(String text) {
        super.setText("".equals(text) ? "0" : text);
    }

    /**
     * Standard method which is called right after any
     * shared preference change.
     * That's this method is called after key "pref_key_monthly_data_plan" change.
     * @param sharedPreferences - app's shared preferences
     * @param s - key of the changed preference
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Method dealing with change of monthly data plan.
        // If entered value is less than min value we assign the default value into it.
        if(s.equals("pref_key_monthly_data_plan")) {

            // The value is stored as a string. A non-numeric value makes parseLong throw.
            String valueString = sharedPreferences.getString("pref_key_monthly_data_plan", "1024");
            long value = Long.parseLong(valueString);

            // Values under 30 are replaced with 1024. Committing fires this listener again, but
            // 1024 passes the check, so it does not loop.
            if(value < 30){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pref_key_monthly_data_plan", "1024");
                editor.commit();
            }
        }
    }
}
