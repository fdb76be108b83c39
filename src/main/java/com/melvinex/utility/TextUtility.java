/*
 * Applies the typeface whose asset path is held in the application_typeface string resource, to a
 * TextView or to a Paint. Each call loads a new Typeface from the app's assets. Any failure, such
 * as a missing asset, is logged at info level, and the target keeps the typeface it already had.
 */
package com.melvinex.utility;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.melvinex.ncsp3.R;

public class TextUtility {

    private static final String TAG  = "TextUtility";

    public static void setTextViewTypeFace(TextView view, Context context)
    {
        try
        {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.application_typeface)));
        }catch(Exception ex)
        {
            Log.i(TAG, "setTextViewTypeFace " + ex.getMessage());
        }
    }

    public static void setPaintTypeFace(Paint paint, Context context)
    {
        try
        {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.application_typeface)));
        }catch(Exception ex)
        {
            Log.i(TAG, "setPaintTypeFace " + ex.getMessage());
        }
    }

}
