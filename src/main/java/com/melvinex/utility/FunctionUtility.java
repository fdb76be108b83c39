package com.melvinex.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.melvinex.data.TankOption;

public class FunctionUtility {

    /**
     * Applies the overlay window type only on API level 26 and above and only when overlay
     * permission is granted; otherwise the window is left unchanged.
     */
    public static void setOverlayDialog(Context context, Window window)
    {
        // do we have draw over permission, in case of android versions 'O' and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(context)) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                window.setAttributes(params);
            }
        }
    }

    public static String makeSelectedAppRecord(String deviceType, String applicationName)
    {
        // Only the application name is lowercased: ("Pump", "Fan") gives "Pump.fan".
        return deviceType + "." + applicationName.toLowerCase();
    }

    public static boolean abnormalTankLevel(float status, int tankOption)
    {
        // Status is a percentage truncated to a whole percent, then scaled to 0..1: 66.9 gives
        // 0.66, 33.9 gives 0.33. Unknown option codes return false.
        float level = ((int)(((status / 100) * 100)) / 100f);

        if(tankOption == TankOption.TANK_OPTION_EMPTY.levelCode)
            return level == 0 ;
        else if(tankOption == TankOption.TANK_OPTION_ALMOST_EMPTY.levelCode)
            return level <= 0.33f ;
        else if(tankOption == TankOption.TANK_OPTION_ALMOST_FULL.levelCode)
            return level >= 0.66f ;
        else if(tankOption == TankOption.TANK_OPTION_FULL.levelCode)
            return level == 1;

        return false;
    }
}
