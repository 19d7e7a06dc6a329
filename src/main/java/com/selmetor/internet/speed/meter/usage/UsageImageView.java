package com.selmetor.internet.speed.meter.usage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selmetor.internet.speed.meter.R;

/**
 * ImageView that paints a circle over its image, with the circle's opacity set through setAlpha.
 */
public class UsageImageView extends ImageView
{
    /**
     * Fully opaque until setAlpha is called.
     */
    int alpha = 255;

    /**
     * <p>Simple constructor to use when creating a view from code.</p>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public UsageImageView(Context context)
    {
        super(context);
    }

    /**
     * <p>Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.</p>
     * <p/>
     * <p>The method onFinishInflate() will be called after all children have been
     * added.</p>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public UsageImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * <p>Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows
     * the theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.</p>
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may either be
     *                 an attribute resource, whose value will be retrieved from the current
     *                 theme, or an explicit style resource.
     */
    public UsageImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * Stores the value for the circle paint and redraws; super is not called, so the image itself
     * keeps its opacity. Paint takes 0 (transparent) to 255 (opaque).
     */
    @Override
    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The circle is drawn after the image, so it sits on top, centred with radius width/2.
        // Integer division applies: width 101 gives centre 50 and radius 50. If height is less
        // than width the circle is clipped top and bottom.
        int width = getWidth();
        int height = getHeight();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getResources().getColor(R.color.usage_circle_color));
        p.setAlpha(alpha);
        canvas.drawCircle(width/2,height/2,width/2,p);
    }
}
