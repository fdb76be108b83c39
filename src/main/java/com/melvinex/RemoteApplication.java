/*
 * At application start, loads a bundled font and installs it in place of the platform's static
 * serif typeface, then builds a TLS 1.2 context and an engine limited to TLS 1.1.
 */
package com.melvinex;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;

import com.melvinex.ncsp3.R;

import java.lang.reflect.Field;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class RemoteApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Typeface face = Typeface.createFromAsset(getApplicationContext().getAssets(),  "fonts/Bariol_Regular.otf");
            Field staticField;
            // SERIF is a static field, so set takes null as its target, and views that ask for the
            // serif family then get the loaded face.
            staticField = Typeface.class.getDeclaredField("SERIF");
            staticField.setAccessible(true);
            staticField.set(null, face);

            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, null);
            SSLEngine engine = sc.createSSLEngine();
            engine.setEnabledProtocols(new String[] { "TLSv1.1" });

        } catch (Exception e) {
            // A failure in the font steps or the TLS steps lands here, and every step after the
            // failing one is skipped.
            Log.e("RemoteApplication", "Can not set custom font "+getResources().getString(R.string.application_typeface)+"instead of [SERIF] ");
        }

    }

}
