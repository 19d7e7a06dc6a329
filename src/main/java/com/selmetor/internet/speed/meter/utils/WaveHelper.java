package com.selmetor.internet.speed.meter.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.selmetor.internet.speed.meter.WaveView;

/**
 * Keeps a WaveView's waves moving: an endless animation of their horizontal shift.
 */
public class WaveHelper {
    private final WaveView waveView;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
    }

    /**
     * One wave length a second, forever.
     */
    public void start() {
        ObjectAnimator waveShiftAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnimator.setDuration(1000);
        waveShiftAnimator.setInterpolator(new LinearInterpolator());
        waveShiftAnimator.start();
    }
}
