package com.selmetor.internet.speed.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round gauge filled with water up to a level: the circle in the background colour, the waves in
 * the wave colours up to the water level and clipped to the circle, and a border around it.
 * @see com.selmetor.internet.speed.meter.utils.WaveHelper
 */
public class WaveView extends View {

    /**
     * CIRCLE is the only shape the gauge is drawn in.
     */
    public enum ShapeType {
        CIRCLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int circleBackgroundColor;
    private int borderWidth;
    private int borderColor;
    private int behindWaveColor;
    private int frontWaveColor;
    /**
     * Share of the height under water: 0 or less is empty, 1 or more is full.
     */
    private float waterLevelRatio;
    /**
     * Horizontal shift of the waves as a share of the width; WaveHelper keeps it moving.
     */
    private float waveShiftRatio;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(ShapeType shapeType) {
        invalidate();
    }

    public void setCircleBackground(int color) {
        circleBackgroundColor = color;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderWidth = width;
        borderColor = color;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY) - borderWidth / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleBackgroundColor);
        canvas.drawCircle(centerX, centerY, radius, paint);

        if (waterLevelRatio > 0) {
            Path circle = new Path();
            circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            // The wave behind runs a quarter of a wave ahead of the front one.
            drawWave(canvas, behindWaveColor, 0.25f);
            drawWave(canvas, frontWaveColor, 0f);
            canvas.restore();
        }

        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    /**
     * Fills below one wave of a twentieth of the height, whose mean line is the water level; a
     * full gauge has no wave on top.
     */
    private void drawWave(Canvas canvas, int color, float phase) {
        int width = getWidth();
        int height = getHeight();
        float level = height * (1f - Math.min(waterLevelRatio, 1f));
        float amplitude = waterLevelRatio >= 1f ? 0f : height / 40f;

        Path wave = new Path();
        wave.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            double angle = 2 * Math.PI * ((double) x / width + waveShiftRatio + phase);
            wave.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        wave.lineTo(width, height);
        wave.close();

        paint.setColor(color);
        canvas.drawPath(wave, paint);
    }
}
