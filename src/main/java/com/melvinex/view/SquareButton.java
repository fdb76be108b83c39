/*
 * Draws a button that shows only a label or an icon, with no ring or disc, because it replaces
 * CircleButton's onDraw without calling it. It keeps its own label, icon code and paints, read
 * from the same circleButton attributes after the parent constructor has run. Its setters and
 * getters for these override the parent's, so they act on the copies this onDraw reads. Arrows are
 * drawn as one up chevron that is rotated on the canvas, instead of four separate paths.
 */
package com.melvinex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.melvinex.ncsp3.R;
import com.melvinex.utility.TextUtility;

public class SquareButton extends CircleButton {

    private final String TAG = "SquareButton";
    private boolean debug = true;

    private Paint paint;
    /**
     * Separate from the parent's textPaint. It starts white, and setIconColor recolours both the
     * label and the icons.
     */
    private Paint textPaint;                    // use to draw icon
    private String buttonName;                  // text drawn instead of an icon
    private int buttonIcon;

    public SquareButton(Context context) {
        this(context, null);
    }

    /**
     * The parent constructor has already read the same attributes into its own private fields.
     * These reads fill this class's copies, which are the ones onDraw uses. Without an
     * AttributeSet, buttonIcon stays 0, and with no label that draws nothing.
     */
    public SquareButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        paint                       = new Paint();
        paint.setAntiAlias(true);

        int strokeWidth             = (int) getResources().getDimension(R.dimen.circle_button_stroke_width);
        int iconStrokeWidth         = (int)getResources().getDimension(R.dimen.circle_icon_stroke_width);
        paint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(iconStrokeWidth);
        TextUtility.setPaintTypeFace(textPaint, context);

        if(attributeSet != null) {
            TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.circleButton);
            buttonName = attrs.getString(R.styleable.circleButton_buttonName);
            buttonIcon = attrs.getInteger(R.styleable.circleButton_buttonIcon, -1);
            attrs.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width                   = this.getWidth();
        int height                  = this.getHeight();
        int wCenter                 = width / 2;

        // Disabled takes precedence over both label and icon: the parent's BUTTON_BUSY text is
        // centred instead.
        if (this.isEnabled() == false) {

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.custom_view_textsize));
            Rect rect = new Rect();
            textPaint.getTextBounds(BUTTON_BUSY, 0, BUTTON_BUSY.length(), rect);
            int bWidth      = rect.width();
            int bHeight     = rect.height();
            // Same vertical centring as the parent: the baseline moves below the middle by half of
            // -(ascent + descent).
            canvas.drawText(BUTTON_BUSY, (width - bWidth) / 2, (height) / 2 - ( textPaint.descent() + textPaint.ascent() ) / 2, textPaint);
        }
        else {

            if (buttonName != null) {
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.custom_view_textsize));
                Rect rect = new Rect();
                textPaint.getTextBounds(buttonName, 0, buttonName.length(), rect);
                int bWidth      = rect.width();
                int bHeight     = rect.height();
                canvas.drawText(buttonName, (width - bWidth) / 2, (height) / 2 - ( textPaint.descent() + textPaint.ascent() ) / 2, textPaint);
            } else {

                // Used by the arrow branch; with wCenter 60, magnitude is 20 and magnitude2 is 10.
                // The switch branches assign their own values to it.
                int magnitude = wCenter / 3;
                int magnitude2 = magnitude / 2;

                // With no label and a code of 0 or below, nothing is drawn.
                if(buttonIcon > 0) {

                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setStrokeCap(Paint.Cap.ROUND);

                    // check lower range type, such as ARROWS
                    if (buttonIcon < getResources().getInteger(R.integer.switch_on)) {

                        Path path = new Path();
                        // default to up

                        path.moveTo(wCenter - magnitude, (height / 2 + magnitude2));
                        // Up chevron centred on the vertical middle. With wCenter 60 and height 80
                        // it runs (40,50), (60,30), (80,50).
                        path.lineTo(wCenter, (height / 2 - magnitude + magnitude2));
                        path.moveTo(wCenter, (height / 2 - magnitude + magnitude2));
                        path.lineTo(wCenter + magnitude, (height / 2 + magnitude2));

                        // Rotating the canvas about the centre turns the one up path into the
                        // other arrows. Positive angles turn clockwise, so 180 gives down, -90
                        // gives left and 90 gives right. An unmatched arrow code stays up. restore
                        // undoes the rotation.
                        canvas.save();
                        if (buttonIcon == getResources().getInteger(R.integer.down)) {
                            canvas.rotate(180f, wCenter, height/2);
                        }
                        else if (buttonIcon == getResources().getInteger(R.integer.left)) {
                            canvas.rotate(-90f, wCenter, height/2);
                        } else if (buttonIcon == getResources().getInteger(R.integer.right)) {
                            canvas.rotate(90f, wCenter, height/2);
                        }
                        canvas.drawPath(path, textPaint);
                        canvas.restore();

                    }
                    else if (buttonIcon == getResources().getInteger(R.integer.switch_on)) {

                        // Runs a quarter of the height either side of the middle: height 100
                        // gives y 25..75.
                        magnitude = height / 4;
                        canvas.drawLine(wCenter, height / 2 - magnitude, wCenter, height / 2 + magnitude, textPaint);
                    }
                    else if (buttonIcon == getResources().getInteger(R.integer.switch_off)) {

                        // The radius is a quarter of half the width, so wCenter 60 gives 15. It is
                        // drawn as an outline because the style is STROKE.
                        magnitude = (wCenter) / 4;
                        canvas.drawCircle(wCenter, height / 2, magnitude, textPaint);
                    }
                    else if (buttonIcon == getResources().getInteger(R.integer.trigger_play)) {

                        // A filled triangle spanning the middle half of the height. wCenter 60 and
                        // height 80 give corners (50,20), (75,40), (50,60).
                        textPaint.setStyle(Paint.Style.FILL);
                        Path myPath = new Path();
                        int magnitude4 = wCenter / 4;
                        myPath.moveTo(wCenter - wCenter / 6, height / 4);
                        myPath.lineTo(wCenter + magnitude4, height / 2);
                        myPath.lineTo(wCenter - wCenter / 6, height - (height / 4));
                        myPath.close();
                        canvas.drawPath(myPath, textPaint);
                    }
                    else if (buttonIcon > getResources().getInteger(R.integer.trigger_play)) {

                        // Same geometry as CircleButton's push/pull icon. Its y uses wCenter
                        // rather than height/2, so it sits at the vertical middle only when width
                        // equals height.
                        Path myPath = new Path();
                        float left = wCenter - (wCenter / 5);
                        int magnitude4 = (wCenter) / 4;
                        float y_top = wCenter - magnitude4;
                        float y_lower = wCenter + magnitude4;

                        // draw rect on the left
                        canvas.drawLine(left, y_top, left, y_lower, textPaint);

                        // draw arrows
                        myPath.reset();
                        float x = wCenter + magnitude4 + 2;
                        myPath.moveTo(x, y_top);
                        myPath.lineTo(wCenter + 2, wCenter);
                        myPath.lineTo(x, y_lower);

                        // pull mode,  rotate 180 degrees
                        canvas.save();

                        // The pivot is the midpoint of the chevron's x span, so pull flips the
                        // chevron in place to point right.
                        if (buttonIcon == getResources().getInteger(R.integer.pull))
                            canvas.rotate(180, wCenter + (wCenter / 8) + 2, wCenter);

                        canvas.drawPath(myPath, textPaint);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Overrides the parent setter so the label reaches the field this onDraw reads. No redraw is
     * requested.
     */
    public void setIconName(String icon)
    {
        this.buttonName = icon;
    }

    public String getIconName()
    {
        return this.buttonName;
    }

    /**
     * Overrides the parent setter so the code reaches the field this onDraw reads.
     */
    public void setSwitchType(int iconindex)
    {
        this.buttonIcon = iconindex;
    }

    public int getSwitchType() {
        return this.buttonIcon;
    }

    private int getSmallestScreenWidthDp()
    {
        Configuration configuration = getResources().getConfiguration();
        return configuration.smallestScreenWidthDp;
    }

    public void setIconColor(int color)
    {
        // If called before the constructor has created textPaint, this does nothing. Afterwards
        // the colour applies to the label and icons on the next draw.
        if(textPaint != null)
            textPaint.setColor(color);
    }
}
