/*
 * Chooses phone or tablet layout resources and reports screen orientation, reading both from
 * activities held by SingleState. Every layout getter calls isPhone, so SingleState's current
 * activity must be set before any layout is requested. init measures the physical screen diagonal
 * from display metrics and keeps it in a static field.
 */
package com.melvinex.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.R;

public class LayoutManager
{
    /**
     * These values are swapped relative to Configuration.ORIENTATION_PORTRAIT (1) and
     * ORIENTATION_LANDSCAPE (2). Compare getOrientation results with these constants, not with the
     * platform ones.
     */
    public static final int ORIENTATION_PORTRAIT = 2;
    public static final int ORIENTATION_LAND = 1;

    private static double sScreenInches;

    /**
     * Gets the diagonal in inches by dividing pixel counts by dots per inch. For example,
     * 1080x1920 pixels at 480 dpi is 2.25 by 4.0 inches, and sqrt(2.25^2 + 4.0^2) is about 4.59.
     */
    public static void init(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        double dpi = dm.densityDpi;
        sScreenInches = Math.sqrt(Math.pow(dm.widthPixels / dpi, 2) + Math.pow(dm.heightPixels / dpi, 2));
    }

    public static boolean isPhone(){
        // large and bigger screen layouts are treated as tablets
        Configuration configuration= SingleState.getInstance().getCurrentActivity().getResources().getConfiguration();
        // The mask keeps only the size bits, because screenLayout also packs other flags. An
        // undefined size (0) counts as a phone, as do SMALL and NORMAL.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)>=Configuration.SCREENLAYOUT_SIZE_LARGE?false:true;
    }

    public static int getOrientation(){
        Activity activity=SingleState.getInstance().getBaseActivity();
        // With no base activity available, portrait is reported.
        if(activity==null)
            return ORIENTATION_PORTRAIT;

        int ori=activity.getResources().getConfiguration().orientation;

        switch (ori){
            case Configuration.ORIENTATION_LANDSCAPE:
                return ORIENTATION_LAND;
            case Configuration.ORIENTATION_PORTRAIT:
                return ORIENTATION_PORTRAIT;
        }

        // Undefined or square orientation values also fall back to portrait.
        return ORIENTATION_PORTRAIT;
    }

    /**
     * Each getter returns a layout resource id for inflation. The phone or tablet choice is made
     * afresh on every call, so it follows whichever activity is current at that moment.
     */
    public static int getMainGridLayout(){
        return (LayoutManager.isPhone()) ? R.layout.adapter_grid_main : R.layout.tablet_adapter_grid_main;
    }

    public static int getPasscodeView(){
        return (LayoutManager.isPhone()) ? R.layout.activity_passcode : R.layout.tablet_activity_passcode;
    }

    public static int getInfoView(){
        return (LayoutManager.isPhone()) ? R.layout.activity_info : R.layout.tablet_activity_info;
    }

    public static int getMainListLayout(){
        return (LayoutManager.isPhone()) ? R.layout.adapter_list_main : R.layout.tablet_adapter_list_main;
    }

    public static int getRVLayout(){ return (LayoutManager.isPhone()) ? R.layout.activity_rv :R.layout.tablet_activity_rv;}

    public static int getListLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_list : R.layout.tablet_activity_list;
    }

    public static int getSetupEditLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_setup_edit : R.layout.tablet_activity_setup_edit;
    }

    public static int getJackView(){
        return (LayoutManager.isPhone()) ? R.layout.activity_jack :R.layout.tablet_activity_jack;
    }

    public static int getGeneratorLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_generator : R.layout.tablet_activity_generator;
    }

    public static int getGeneratorScheduleLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_generator_schdule : R.layout.tablet_activity_generator_schdule;
    }

    public static int getHVACLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_hvac : R.layout.tablet_activity_hvac;
    }

    public static int getHVACScheduleLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_hvac_schdule : R.layout.tablet_activity_hvac_schdule;
    }

    public static int getBTLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_bt : R.layout.tablet_activity_bt;
    }

    public static int getInverterLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_inverter : R.layout.tablet_activity_inverter;
    }

    public static int getSetupRenameLayout(){
        return (LayoutManager.isPhone()) ? R.layout.activity_rename : R.layout.activity_rename;
    }

    public static int getBTUnPairLayout(){
        return (LayoutManager.isPhone()) ? R.layout.dialog_unpair : R.layout.tablet_dialog_unpair;
    }

    public static int getAppInfoLayout() {return (LayoutManager.isPhone()) ? R.layout.activity_appinfo : R.layout.tablet_activity_appinfo;}

    public static int getCloudAccountLayout() {return (LayoutManager.isPhone()) ? R.layout.activity_cloud_account : R.layout.tablet_activity_cloud_account;}

    public static int getCloudPasswordLayout() {return (LayoutManager.isPhone()) ? R.layout.activity_cloud_password : R.layout.tablet_activity_cloud_password;}
}
