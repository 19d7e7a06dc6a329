/*
 * Shows a warning built from a fresh usage snapshot and offers two choices: dismiss it, or open
 * the main screen. The text is composed once in onCreate from the recommended daily usage and the
 * remaining amount, so it does not change while the dialog is shown.
 */
package com.selmetor.internet.speed.meter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.selmetor.internet.speed.meter.utils.Tools;

public class RecommendedUsageWarningDialogActivity extends Activity implements View.OnClickListener{

    TextView warningTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommended_usage_warning_layout);
        warningTextView = (TextView)findViewById(R.id.recommended_usage_warning_text_view);

        String warningTextPart1 = getResources().getString(R.string.recommended_usage_warning_text_part1);
        String warningTextPart2 = getResources().getString(R.string.recommended_usage_warning_text_part2);

        MainFragmentStatisticsPanelInfo info = Tools.getSmallStatistic(this, PreferenceManager.getDefaultSharedPreferences(this));
        String recommendedUsageLiteral = Tools.getFormatedUsageForSmallStatistics(info.recommendedPerDayInBytes);
        // The sentence is made of the formatted per-day figure, the first resource part, the
        // remaining text and the second resource part, joined by single spaces.
        warningTextView.setText(recommendedUsageLiteral + " " + warningTextPart1 + " " + info.remainingThisMonth + " " + warningTextPart2);

        findViewById(R.id.recommended_usage_ignore_view).setOnClickListener(this);
        findViewById(R.id.recommended_usage_details_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.recommended_usage_ignore_view:
                finish();
                break;

            case R.id.recommended_usage_details_view:
                // Starts MainActivity and then finishes, so the dialog does not stay on the back
                // stack under it.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
