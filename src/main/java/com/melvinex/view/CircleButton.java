/*
 * Draws a round button as a custom View: a stroke ring, which may be two-toned, then a filled
 * inner disc, then on top a busy label when disabled, a text label, or a vector icon chosen by an
 * integer code. Colours, label, icon code and the holo flag come from the circleButton styled
 * attributes in the constructor. The setters can change them, and onDraw reads them on its next
 * pass. onMeasure falls back to a 100-pixel size for wrap_content, and isTouchOutOfBound lets
 * callers ignore touches that land outside the circle.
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
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvinex.ncsp3.R;
import com.melvinex.utility.TextUtility;

public class CircleButton extends View {

    private final String TAG        = "CircleButton";
    private boolean debug           = false;

    private final int DEFAULT_VIEW_WIDTH = 100;
    private final int DEFAULT_VIEW_HEIGHT = 100;

    private int strokeColor;
    /**
     * 0 means there is no second colour, so onDraw draws a single-colour ring. Because 0 is also
     * fully transparent, a transparent second colour cannot be chosen.
     */
    private int strokeColor2 = 0;                // default is 0 or null

    /**
     * Resolved during field initialisation, which runs after View's constructor, so getResources()
     * can already be used here. This text is drawn centred whenever the button is disabled.
     */
    protected final String BUTTON_BUSY = getResources().getString(R.string.busy);

    private int circleColor;
    private Paint paint;                        // use to draw circles
    private String buttonName;                  // text drawn instead of an icon
    private int buttonIcon;
    private Paint textPaint;                    // use to draw icon
    /**
     * When true, onDraw stops after the ring, so no disc, label or icon is drawn.
     */
    private boolean holo;                       // dont fillin, just stroke color

    public CircleButton(Context context) {
        this(context, null);
    }

    /**
     * Defaults are set first (both colours from colorPrimaryDark, stroke widths from dimension
     * resources) so that attributes left out of the XML keep them. Without an AttributeSet,
     * buttonIcon stays 0 and buttonName stays null. With an AttributeSet that lacks buttonIcon it
     * becomes -1. Both cases draw the fallback dot.
     */
    public CircleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        circleColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        strokeColor = circleColor;
        paint = new Paint();
        paint.setAntiAlias(true);
        int strokeWidth = (int)getResources().getDimension(R.dimen.circle_button_stroke_width);
        int iconStrokeWidth = (int)getResources().getDimension(R.dimen.circle_icon_stroke_width);
        paint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(iconStrokeWidth);
        // If the typeface fails to load, TextUtility logs it and textPaint keeps its default
        // typeface.
        TextUtility.setPaintTypeFace(textPaint, context);

        if(attributeSet != null) {
            TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.circleButton);
            strokeColor = attrs.getColor(R.styleable.circleButton_strokeColor, strokeColor);
            strokeColor2 = attrs.getColor(R.styleable.circleButton_strokeColor2, strokeColor2);
            circleColor = attrs.getColor(R.styleable.circleButton_circleColor, circleColor);
            buttonName = attrs.getString(R.styleable.circleButton_buttonName);
            buttonIcon = attrs.getInteger(R.styleable.circleButton_buttonIcon, -1);
            holo = attrs.getBoolean(R.styleable.circleButton_holo, false);
            // The TypedArray is recycled only after the last attribute has been read from it.
            attrs.recycle();
        }



    }

    /*
        decide the view size if wrap_content is service to be used
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super is called first, but its measurement is replaced by the setMeasuredDimension call
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = measureDimension(DEFAULT_VIEW_WIDTH, widthMeasureSpec);
        int measureHeight = measureDimension(DEFAULT_VIEW_HEIGHT, heightMeasureSpec);

        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Returns the spec size for EXACTLY, the smaller of the default and the spec size for AT_MOST,
     * and the default otherwise. With default 100: AT_MOST 80 gives 80, AT_MOST 300 gives 100, and
     * UNSPECIFIED gives 100.
     */
    protected int measureDimension(int defaultSize,  int measureSpec){
        int result = defaultSize;
        int measureMode = MeasureSpec.getMode(measureSpec);
        int mSize = MeasureSpec.getSize(measureSpec);
        if(measureMode == MeasureSpec.EXACTLY){
            result = mSize;
        }
        else if(measureMode == MeasureSpec.AT_MOST){
            result = Math.min(defaultSize, mSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = this.getWidth();
        int height = this.getHeight();
        int wCenter                 = width / 2;
        // Insets below are multiples of the ring's stroke width. With stroke 4 on a 100-pixel
        // view, the ring oval spans 4..96 and the filled oval spans 7..93.
        int strokeWidth             = (int)paint.getStrokeWidth();

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);

        // cater for 2D or 3D design
        if(strokeColor2 == 0)
            canvas.drawOval(new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth), paint);
        else
        {
            // direction starts at the right pointing East (0 or 360 degrees)
            // so half side this means starts at 180 degrees

            RectF rect2 = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);

            // Android arcs start at 3 o'clock and sweep clockwise, so starting at 181 with a sweep
            // of 179 covers the upper half in strokeColor. The second arc, starting at -2 with a
            // sweep of 184, covers the lower half in strokeColor2 and overlaps the first by a
            // degree or two at each end, so no gap shows.
            canvas.drawArc(rect2,181, 179, false, paint);
            paint.setColor(strokeColor2);
            canvas.drawArc(rect2,-2, 184, false, paint);
        }

        /*
            draw on and off either Disable /Enable with texts
         */
        if(holo == false) {

            // paint is shared with the ring, so its colour and style are set again here.
            // FILL_AND_STROKE widens the disc by half the stroke width beyond its oval.
            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawOval(new RectF(strokeWidth * 2 - 1, strokeWidth * 2 - 1, width - (strokeWidth * 2) + 1, height - (strokeWidth * 2) + 1), paint);

            if (this.isEnabled() == false) {

                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTextSize(getResources().getDimension(R.dimen.custom_view_textsize));
                Rect rect = new Rect();
                textPaint.getTextBounds(BUTTON_BUSY, 0, BUTTON_BUSY.length(), rect);
                int bHeight = rect.height();
                int bWidth = rect.width();
                // The baseline is height/2 minus the average of descent and ascent. Ascent is
                // negative, so with ascent -30 and descent 8 the baseline sits 11 pixels below the
                // middle, which centres the glyphs vertically.
                canvas.drawText(BUTTON_BUSY, (width - bWidth) / 2, (height) / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            } else {

                // A text label takes precedence over any icon code.
                if (buttonName != null) {

                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.custom_view_textsize));
                    Rect rect = new Rect();
                    textPaint.getTextBounds(buttonName, 0, buttonName.length(), rect);
                    int bHeight = rect.height();
                    int bWidth = rect.width();
                    canvas.drawText(buttonName, wCenter - (bWidth / 2), (height) / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                } else if (buttonIcon > 0) {

                    // textPaint keeps whatever style and cap an earlier draw left on it, so each
                    // icon branch sets them before drawing.
                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setStrokeCap(Paint.Cap.ROUND);

                    // check lower range type, such as ARROWS
                    if (buttonIcon < getResources().getInteger(R.integer.switch_on)) {

                        // Icons are placed at (wCenter, wCenter), which is the view centre only
                        // when width equals height. Branches are chosen by comparing against
                        // resource integers, so the arrow codes must sort below switch_on and the
                        // push/pull codes above trigger_play.
                        int magnitude = (wCenter * 1) / 4;
                        int magnitude2 = magnitude / 2;

                        Path path = new Path();
                        if (buttonIcon == getResources().getInteger(R.integer.up)) {

                            // Up chevron: with wCenter 50, magnitude is 12 and magnitude2 is 6, so
                            // the line runs from (38,56) to the apex (50,44) to (62,56). The other
                            // arrows use the same offsets, mirrored or with x and y swapped.
                            path.moveTo(wCenter - magnitude, wCenter + magnitude2);
                            path.lineTo(wCenter, wCenter - magnitude + magnitude2);
                            path.moveTo(wCenter, wCenter - magnitude + magnitude2);
                            path.lineTo(wCenter + magnitude, wCenter + magnitude2);

                        } else if (buttonIcon == getResources().getInteger(R.integer.down)) {

                            path.moveTo(wCenter - magnitude, wCenter - magnitude2);
                            path.lineTo(wCenter, wCenter + magnitude - magnitude2);
                            path.moveTo(wCenter, wCenter + magnitude - magnitude2);
                            path.lineTo(wCenter + magnitude, wCenter - magnitude2);

                        } else if (buttonIcon == getResources().getInteger(R.integer.left)) {

                            path.moveTo(wCenter + magnitude2, wCenter - magnitude);
                            path.lineTo(wCenter - magnitude + magnitude2, wCenter);
                            path.moveTo(wCenter - magnitude + magnitude2, wCenter);
                            path.lineTo(wCenter + magnitude2, wCenter + magnitude);
                        } else if (buttonIcon == getResources().getInteger(R.integer.right)) {

                            path.moveTo(wCenter - magnitude2, wCenter - magnitude);
                            path.lineTo(wCenter + magnitude - magnitude2, wCenter);
                            path.moveTo(wCenter + magnitude - magnitude2, wCenter);
                            path.lineTo(wCenter - magnitude2, wCenter + magnitude);
                        }
                        // An arrow code that matches none of the four leaves the path empty, so
                        // nothing is drawn.
                        canvas.drawPath(path, textPaint);

                    }
                    else if (buttonIcon == getResources().getInteger(R.integer.switch_on)) {

                        // wCenter 50 gives magnitude 15, which draws a vertical bar from y 35 to y
                        // 65.
                        int magnitude = (wCenter * 3) / 10;
                        canvas.drawLine(wCenter, wCenter - magnitude, wCenter, wCenter + magnitude, textPaint);
                    }
                    else if (buttonIcon == getResources().getInteger(R.integer.switch_off)) {

                        int magnitude = (wCenter) / 4;
                        // Drawn as an outline because textPaint is still in STROKE style. wCenter
                        // 50 gives radius 12.
                        canvas.drawCircle(wCenter, wCenter, magnitude, textPaint);
                    }
                    else if (buttonIcon == getResources().getInteger(R.integer.trigger_play)) {

                        // FILL makes a solid triangle. With wCenter 50 the corners are (43,34),
                        // (62,50) and (43,66), so it points right.
                        textPaint.setStyle(Paint.Style.FILL);
                        Path myPath = new Path();
                        int magnitude = (wCenter) / 7;
                        int magnitude2 = (wCenter) / 3;
                        int magnitude3 = (wCenter) / 4;
                        myPath.moveTo(wCenter - magnitude, wCenter - magnitude2);
                        myPath.lineTo(wCenter + magnitude3, wCenter);
                        myPath.lineTo(wCenter - magnitude, wCenter + magnitude2);
                        myPath.close();
                        canvas.drawPath(myPath, textPaint);

                    }
                    else if (buttonIcon > getResources().getInteger(R.integer.trigger_play)) {

                        // A bar plus a chevron. With wCenter 50, the bar stands at x 40 from y 38
                        // to y 62, and the chevron runs (64,38), (52,50), (64,62), pointing left
                        // toward the bar.
                        Path myPath = new Path();
                        float left = wCenter - (wCenter / 5);
                        int magnitude = (wCenter) / 4;
                        float y_top = wCenter - magnitude;
                        float y_lower = wCenter + magnitude;

                        // draw rect on the left
                        canvas.drawLine(left, y_top, left, y_lower, textPaint);

                        // draw arrows
                        myPath.reset();
                        float x = wCenter + magnitude + 2;
                        myPath.moveTo(x, y_top);
                        myPath.lineTo(wCenter + 2, wCenter);
                        myPath.lineTo(x, y_lower);

                        // pull mode,  rotate 180 degrees
                        canvas.save();

                        // The pivot x of 58 is the midpoint of the chevron's span 52..64, so the
                        // 180-degree turn flips it to point right while keeping it in place. save
                        // and restore keep the rotation away from later drawing.
                        if (buttonIcon == getResources().getInteger(R.integer.pull))
                            canvas.rotate(180, wCenter + (wCenter / 8) + 2, wCenter);

                        canvas.drawPath(myPath, textPaint);
                        canvas.restore();
                    }
                } else {
                    // dot - fail safe
                    canvas.drawRect(wCenter - 8, wCenter - 2, wCenter + 8, wCenter + 2, textPaint);
                }
            }
        }
    }

    /**
     * Compares the touch's distance from the view centre with half the width. For a 100-wide view,
     * a touch at (95,95) is about 63.6 from the centre, which is more than 50, so it returns true.
     * Height does not affect the radius.
     */
    public boolean isTouchOutOfBound(MotionEvent event)
    {
        // outside the circle whose radius is half the view width
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        double radiusFormula = Math.sqrt(Math.pow((event.getX() - centerX), 2) + Math.pow((event.getY() - centerY), 2));

        return radiusFormula > centerX ? true : false;
    }

    /**
     * Setters only store the value and request no redraw, so a change appears on the next draw.
     */
    public void setCircleColor(int color)
    {
        circleColor = color;
    }

    public void setStrokeColor(int color)
    {
        strokeColor = color;
    }

    public void setStrokeColor2(int color)
    {
        strokeColor2 = color;
    }

    public void setIconName(String icon)
    {
        this.buttonName = icon;
    }

    public void setSwitchType(int iconindex) { this.buttonIcon = iconindex; }

    public int getStrokeColor()
    {
        return this.strokeColor;
    }

    public int getSwitchType() { return this.buttonIcon; }

    public void setHolo(boolean holo)
    {
        this.holo = holo;
    }

    private int getSmallestScreenWidthDp()
    {
        Configuration configuration = getResources().getConfiguration();
        return configuration.smallestScreenWidthDp;
    }
}
