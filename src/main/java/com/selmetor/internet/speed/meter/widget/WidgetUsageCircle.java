/*
 * Renders the widget's 256x256 usage circle: a faint grey ring plus a white disc whose shape comes
 * from a window of widget_usage_circle_blank, shifted down in proportion to a ratio.
 * getUsageCircleBitmap decodes the drawable and crops it. It then draws two circles with the same
 * centre and radius using one Paint, changing its style, alpha, shader and colour filter between
 * the two draws.
 */
package com.selmetor.internet.speed.meter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;

import com.selmetor.internet.speed.meter.R;

public class WidgetUsageCircle {

    private Context context;

    WidgetUsageCircle(Context context) {
        this.context = context;
    }

    // note: ratio must be between 0 and 1
    public Bitmap getUsageCircleBitmap(float ratio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The drawable is decoded at its own pixel size, so the 302 offset and the 256 crop are in
        // source pixels rather than density-scaled ones.
        options.inScaled = false;
        Bitmap inputBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget_usage_circle_blank,
                options);

        // The offset grows linearly and truncates: a ratio of 0.5 gives 151, and a ratio of 1
        // gives 302.
        int progressFromTop = (int) (302f * ratio);
        // Only the lower bound is clamped, so the source must be at least progressFromTop + 256
        // rows tall, for example 558 rows at a ratio of 1.
        if (progressFromTop <= 0) {
            progressFromTop = 0;
        }

        // Each RGB row is all zeros with an offset of 128, so any colour becomes mid grey while
        // alpha passes through unchanged.
        float greyValues[] = {0, 0, 0, 0, 128,
                0, 0, 0, 0, 128,
                0, 0, 0, 0, 128,
                0, 0, 0, 1f, 0};
        ColorMatrix greyMatrix = new ColorMatrix(greyValues);
        ColorMatrixColorFilter greyFilter = new ColorMatrixColorFilter(greyMatrix);
        Bitmap usageCircleBitmap = Bitmap.createBitmap(inputBitmap, 0, progressFromTop, 256, 256);
        BitmapShader shader = new BitmapShader(usageCircleBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Bitmap output = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        paint.setColorFilter(greyFilter);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#acacac"));
        paint.setAlpha(32);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6.4f);
        // With radius 115.2 and stroke 6.4, the ring spans about 112 to 118.4 px from the centre,
        // which stays inside the 128 half-width.
        canvas.drawCircle(128, 128, 115.2f, paint);

        paint.setStyle(Paint.Style.FILL);

        // This has the same layout as the grey matrix but an offset of 255, so the disc is white
        // and keeps only the cropped bitmap's alpha, scaled by a paint alpha of 128.
        float whiteValues[] = {0, 0, 0, 0, 255,
                0, 0, 0, 0, 255,
                0, 0, 0, 0, 255,
                0, 0, 0, 1f, 0};
        ColorMatrix whiteMatrix = new ColorMatrix(whiteValues);
        ColorMatrixColorFilter whiteFilter = new ColorMatrixColorFilter(whiteMatrix);
        paint.setShader(shader);
        paint.setAlpha(128);
        paint.setColorFilter(whiteFilter);
        // centre = 256/2 = 128
        canvas.drawCircle(128, 128, 115.2f, paint);
        return output;
    }
}
