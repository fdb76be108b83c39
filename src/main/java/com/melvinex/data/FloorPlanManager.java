/*
 * Builds and persists the app's equipment layout: category headers and a parallel list of item
 * lists, both held in the EquipManager singleton, where the item list at index i belongs to header
 * i. A floor plan JSON file is parsed into typed items, each routed to a view by its category.
 * That file is either the bundled asset copied to the files directory or a named file there.
 * Headers and items are then written to the "Setting" preferences under indexed keys and rebuilt
 * from them. The plan's cloud host and tank heater permission are saved with them and pushed to
 * CloudControl.URL and EquipManager. init must run first, because most methods reach preferences,
 * assets and resources through the stored Activity.
 */
package com.melvinex.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvinex.common.AppItem;
import com.melvinex.common.AppManager;
import com.melvinex.common.Equip;
import com.melvinex.connect.CloudControl;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlanManager {

	public static final String TAG = "FloorPlanManager";
	/**
	 * Name of the private preferences file that holds every key this class reads and writes: plan
	 * identity, headers, item slots, cloud server and tank heater permission.
	 */
	public static final String SETTING = "Setting";
    public static final String FLOOR_PLAN_FILE = "DCFloorPlan.json";

    /**
     * Set only by init; every method that touches preferences, assets, files or string resources
     * dereferences it, so none of them may run before init.
     */
    private Activity mAct = null;

    /**
     * Empty until a plan is parsed or read back from preferences; init treats an empty saved GUID
     * as a first run and installs the bundled plan.
     */
    private String mstrGUID;
    private String mstrHardware;
    private String mstrFloorPlan;
    /**
     * Host taken from the DC settings category of the last parsed plan, or null when that plan had
     * none; saveCloudURL then stores CloudControl.defaultURL instead.
     */
    private String strCloudServer;

    /**
     * Key of the saved permission flag; loadTankHeaterPermission reads it with true as the default
     * when it is absent.
     */
    private final static String TANK_HEATER_PERMISSION = "tank_heater_permission";
    private static final String GUID_KEY = "guid";
	private static final String HARDWARE_VERSION_KEY = "hardwaremodel";
    private static final String FLOORPLAN_VERSION_KEY = "version";
    private static final String CLOUD_SERVER = "CloudServer";

	// array item to parse
	private static final String EQUIPMENT_FIELD = "equipment";
	private static final String EQUIPMENT_ID = "id";
    private static final String EQUIPMENT_ADDRESS = "address";
    private static final String EQUIPMENT_CATEGORY = "category";
	private static final String CATEGORY_ID = "id";
	private static final String CATEGORY_IO = "io";
	/**
	 * Category objects carry their header title under "name", while io items carry their own
	 * display name under "label".
	 */
	private static final String CATEGORY_NAME = "label";
    private static final String CATEGORY_NAME2 = "name";
    /**
     * An io item is parsed only when this field is present, not JSON null and not exactly "No".
     */
    private static final String CATEGORY_SETTING = "populated";
    /**
     * The item parsers read this as a string and convert it with Integer.parseInt; the awning
     * check uses getInt, which also accepts a numeric string.
     */
    private static final String CATEGORY_ADDRESS = "io_address";

	/**
	 * Read only by the four-argument parserNormalEuqip. saveSetting writes no key for it, so items
	 * rebuilt from preferences don't carry it.
	 */
	private static final String ITEM_ORDER = "order";

	/**
	 * Serves as both the asset name and the name of its copy in the files directory;
	 * loadFloorPlanFile falls back to that copy.
	 */
	private static final String DEFAULT_FLOORPLAN_FILE = "NCSPDC3_1.0.0.7.json";

	/**
	 * setBaseSetting must come before any parse, because parsed items are added to the empty lists
	 * it installs and headers are renamed in its header list.
	 */
	public void init(Activity act){
        mAct = act;
        setBaseSetting();
        loadFloorPlanInfo();
        // First run or cleared data: the bundled plan is parsed and saved first, so the load calls
        // below always rebuild the layout from preferences.
        if(mstrGUID == null || mstrGUID.equals(""))  //// if empty
        {
            loadDefaultPlan();
            saveFloorPlanInfo();
            loadTankHeaterPermission();
            saveHeader();
            saveSetting();
            saveCloudURL();
        }
        // These reads follow any save above. apply updates the in-memory preferences at once, so
        // they see the values just written, including the permission the parse set.
        loadTankHeaterPermission();
        loadHeader();
        loadSetting();
        loadCloudURL();
	}

    public String getFloorPlanGUID(){
        return mstrGUID;
    }

    public void toDefaultPlan(){
        // Must run before setBaseSetting, because it uses the current tank list's size and header
        // position to find the saved tank keys to remove.
        clearTankSetting();
        setBaseSetting();
        loadDefaultPlan();
        saveFloorPlanInfo();
        loadTankHeaterPermission();
        saveHeader();
        saveSetting();

        // Resets to fresh empty lists before the reload; loadHeader replaces them whenever a
        // header count is saved.
        setBaseSetting();
        saveCloudURL();
        loadHeader();
        loadSetting();
        loadCloudURL();
    }

	private void loadFloorPlanInfo(){
        // An empty GUID here is what sends init into its first-run branch.
        SharedPreferences pref = mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        mstrGUID = pref.getString(GUID_KEY,"");
        mstrHardware = pref.getString(HARDWARE_VERSION_KEY,"");
        mstrFloorPlan = pref.getString(FLOORPLAN_VERSION_KEY,"");
    }
    /**
     * Must follow a parse: it stores the tank heater permission that the parse just set in
     * EquipManager, next to the plan identity.
     */
    private void saveFloorPlanInfo(){
        SharedPreferences pref = mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(GUID_KEY, mstrGUID);
        edit.putString(HARDWARE_VERSION_KEY, mstrHardware);
        edit.putString(FLOORPLAN_VERSION_KEY, mstrFloorPlan);
        edit.putString(FLOORPLAN_VERSION_KEY, mstrFloorPlan);
        // The same flag is read back by loadTankHeaterPermission and checked by saveSetting when
        // skipping tank heater items.
        edit.putBoolean(TANK_HEATER_PERMISSION, EquipManager.getInstance().isTankHeaterPermission());
        edit.apply();
    }

    /**
     * Reads fileName from the app's files directory. A false parse result restarts with the
     * default plan's copy there, which loadDefaultPlan writes. A RuntimeException from the parse
     * leaves this method with no retry.
     */
    public void loadFloorPlanFile(String fileName){
        clearTankSetting();
        setBaseSetting();
        File file = getFloorPlanFile(fileName);
        Boolean boolRv = parserFloorPlan(file);
        // The restart repeats clearTankSetting and setBaseSetting, so items that a failed parse
        // added before its error are discarded.
        if(boolRv == false){
            loadFloorPlanFile(DEFAULT_FLOORPLAN_FILE); //// if the new floor plan file can't be loaded, load default plan
            return;
        }

        saveFloorPlanInfo();
        loadTankHeaterPermission();
        saveHeader();
        saveSetting();
        // Lists are reset after saving so that loadHeader and loadSetting below rebuild the layout
        // purely from the keys just written.
        setBaseSetting();
        saveCloudURL();
        loadHeader();
        loadSetting();
        loadCloudURL();
    }
    /**
     * Copies the asset with one read into a buffer sized by available(). A copy error is only
     * logged; the parse below still runs on whatever file exists, and its result is ignored.
     */
    private void loadDefaultPlan(){
        try {
            InputStream inputStream = mAct.getAssets().open(DEFAULT_FLOORPLAN_FILE);
            String strPath = mAct.getFilesDir().getPath() + "/" + DEFAULT_FLOORPLAN_FILE;
            OutputStream outputStream = new FileOutputStream(strPath);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            outputStream.write(buffer);
            outputStream.flush();
            outputStream.close();
            inputStream.close();

        }catch(Exception e){
            e.printStackTrace();
        }
        File file = getFloorPlanFile(DEFAULT_FLOORPLAN_FILE);
        parserFloorPlan(file);
    }
    private File getFloorPlanFile(String fileName){
        return new File(mAct.getFilesDir(), fileName);
    }
    /**
     * IO errors and JSON errors, such as a missing guid, hardwaremodel, version or equipment key,
     * are logged and give false; RuntimeExceptions propagate. Items added before an error stay in
     * the EquipManager lists until the caller resets them.
     */
    private Boolean parserFloorPlan(File file){
        InputStream inputStream;
        byte[] buffer;
        try {
            inputStream = new FileInputStream(file);
            // The whole file is read in one call into a buffer sized by available(), then decoded
            // as UTF-8 below.
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            String strContent = new String(buffer, StandardCharsets.UTF_8);

            JSONObject objRoot = new JSONObject(strContent);
            // The identity fields are assigned before equipment parsing, so after a later failure
            // they hold this file's values.
            mstrGUID = objRoot.getString(GUID_KEY);
            mstrHardware = objRoot.getString(HARDWARE_VERSION_KEY);
            mstrFloorPlan = objRoot.getString(FLOORPLAN_VERSION_KEY);
            EquipManager em = EquipManager.getInstance();
            // A plan without a hostUrl keeps no server of a plan parsed before it.
            strCloudServer = null;
            // Every parse starts with the permission granted; only the awning check below can
            // revoke it.
            em.setTankHeaterPermission(true);

            JSONArray jsnArrEquip = objRoot.getJSONArray(EQUIPMENT_FIELD);
            for(int i = 0 ; i < jsnArrEquip.length() ; i++){
                // Each equipment entry must be a JSON object; a ClassCastException from this cast
                // propagates like any other RuntimeException.
                JSONObject objEquip = (JSONObject)jsnArrEquip.get(i);
                String strEquipID =  objEquip.getString(EQUIPMENT_ID);

                // the DC equipment only carries the cloud server settings
                if(strEquipID.equals("ID_EQUIPMENT_DC")){
                    JSONArray jsnArrCategory = objEquip.getJSONArray(EQUIPMENT_CATEGORY);
                    for(int j = 0 ; j < jsnArrCategory.length() ; j++){
                        JSONObject objCategory = (JSONObject)jsnArrCategory.get(j);
                        String categoryID = objCategory.getString(CATEGORY_ID);
                        // Because of the break, only the first settings category of a DC entry is
                        // examined. A blank or missing hostUrl leaves strCloudServer as it was
                        // earlier in this parse.
                        if("ID_DC_CATEGORY_SETTINGS".equals(categoryID)){
                            String tempURL = null;
                            if(objCategory.has("hostUrl")){
                                tempURL = objCategory.getString("hostUrl");
                            }
                            if(tempURL != null && tempURL.trim().length() > 0){
                                strCloudServer = tempURL;
                            }
                            break;
                        }
                    }
                }
                else {
                    // A non-numeric address throws NumberFormatException. That RuntimeException is
                    // rethrown below and leaves the method, while JSONException and IO errors are
                    // logged and return false.
                    int hostAddress = Integer.parseInt(objEquip.getString(EQUIPMENT_ADDRESS));
                    JSONArray jsnArrCategory = objEquip.getJSONArray(EQUIPMENT_CATEGORY);
                    for(int j = 0 ; j < jsnArrCategory.length() ; j++){
                        JSONObject objCategory = (JSONObject)jsnArrCategory.get(j);
                        String categoryID = objCategory.getString(CATEGORY_ID);
                        // A category without "name" or "io" throws JSONException, so the whole
                        // parse returns false.
                        String categoryName = objCategory.getString(CATEGORY_NAME2);
                        parserHeaderName(categoryID, categoryName);

                        JSONArray jsnArrItemInCategory = objCategory.getJSONArray(CATEGORY_IO);
                        for(int n = 0 ; n < jsnArrItemInCategory.length(); n++){
                            JSONObject objItem = (JSONObject)jsnArrItemInCategory.get(n);
                            // isNull is true both when the key is missing and when it holds JSON
                            // null, so items without a populated value are skipped.
                            if(objItem.isNull(CATEGORY_SETTING))
                                continue;
                            if(objItem.getString(CATEGORY_SETTING).equals("No"))   /// if categories is disabled, continue
                                continue;
                            parserEuqip(categoryID,hostAddress, objItem);

                            // The permission is revoked when any populated awning io item has
                            // io_address equal to Equip.DEVICE_IO_AWNING_2. Later items cannot
                            // restore it within the same parse.
                            if("ID_BCM_CATEGORY_AWNING".equals(categoryID)){
                                if(!objItem.isNull(CATEGORY_ADDRESS)){
                                    if(objItem.getInt(CATEGORY_ADDRESS) == Equip.DEVICE_IO_AWNING_2){
                                        em.setTankHeaterPermission(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(RuntimeException re){
            // ClassCastException from the casts and NumberFormatException from an equipment
            // address both leave through here to the caller.
            throw re;

        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    private void parserHeaderName(String categoryID, String name){
        // Only eight types rename a header: light, slide, awning, hitch, trigger, generator, jack
        // and HVAC. Tanks, fuel, voltage, water, electrical and main keep their resource titles,
        // and an unknown category ID gives 0 and falls to default.
        int type = getTypeFromID(categoryID);
        try{
            // map the item type to the view ID of its header
            switch (type){
                case Equip.DEVICE_TYPE_LIGHT:
                    setHeaderName(BaseActivity.LIGHT_VIEW,name);
                    break;
                case Equip.DEVICE_TYPE_SLIDE:
                    setHeaderName(BaseActivity.SLIDES_VIEW,name);
                    break;
                case Equip.DEVICE_TYPE_AWNING:
                    setHeaderName(BaseActivity.AWNING_VIEW,name);
                    break;
                case Equip.DEVICE_TYPE_HITCH:
                    setHeaderName(BaseActivity.HITCH_VIEW,name);
                    break;
                case Equip.DEVICE_TYPE_TRIGGER:
                    setHeaderName(BaseActivity.TRIGGER_VIEW,name);
                    break;
                case Equip.DEVICE_TYPE_GENERATOR:
                    setHeaderName(BaseActivity.GENERATOR_VIEW,name);
                    break;
                case Equip.DEVICE_TYPE_JACK:
                    setHeaderName(BaseActivity.JACK_VIEW,name);
                    break;
                case Equip.DEVICE_TYPE_HVAC:
                    setHeaderName(BaseActivity.HVAC_VIEW,name);
                    break;
                default:
                    break;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    private void setHeaderName(int viewID, String name){
        // Renames the first header with the given view ID and does nothing when none matches. A
        // later category of the same type overwrites an earlier category's name.
        ArrayList<EquipHeader> heads = EquipManager.getInstance().getHeader();
        for(int i = 0 ; i < heads.size() ; i++){
            EquipHeader head = heads.get(i);
            if(head.getViewID() == viewID){
                head.setName(name);
                break;
            }
        }
    }
    private void parserEuqip(String Category,int hostAddress, JSONObject objItem){
        // Any exception, including a failed id read, is logged here and the item is skipped. The
        // same JSON object can yield two items, as with an awning light.
        int type =  getTypeFromID(Category);
        try{
            switch (type){
                case Equip.DEVICE_TYPE_TANK:     // tank sensor
                case Equip.DEVICE_TYPE_TANK_HEATER:    // tank heater
                    // Tank sensors and tank heaters are routed by ID: "Fuel Station" goes to the
                    // fuel view, "Generator Fuel" to the generator view, and every other ID to
                    // tanks.
                    String strID = objItem.getString(EQUIPMENT_ID);
                    if(strID.equals("Fuel Station")) {
                        parserNormalEuqip(BaseActivity.FUEL_VIEW, type, hostAddress, objItem);
                    }
                    else if(strID.equals("Generator Fuel")){
                        parserNormalEuqip(BaseActivity.GENERATOR_VIEW, type, hostAddress, objItem);
                    }
                    else
                        parserNormalEuqip(BaseActivity.TANK_VIEW,type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_VOLTAGE:     // voltage
                    // Voltage items start with state -1 and use the variant that reads no order
                    // field; loadSetting restores the same -1.
                    parserNormalEuqip(BaseActivity.VOLTAGE_VIEW,type,hostAddress,objItem,-1);
                    break;
                case Equip.DEVICE_TYPE_LIGHT:     // light group
                    strID = objItem.getString(EQUIPMENT_ID);
                    // A light group always goes to the lights view. One whose ID is "Awning Light"
                    // is parsed a second time into a separate LightItem for the awning view.
                    parserLightEuqip(BaseActivity.LIGHT_VIEW,type,hostAddress,objItem,false);
                    if(strID.equals("Awning Light"))
                    {
                        parserLightEuqip(BaseActivity.AWNING_VIEW,type,hostAddress,objItem,false);
                    }
                    break;
                case Equip.DEVICE_TYPE_DIMMER:    // dimmer light
                    parserDimmerEuqip(type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_LIGHT_SHORTCUT:    // light shortcut
                    // Shortcuts are stored with type DEVICE_TYPE_LIGHT, so saveSetting and
                    // loadSetting handle them as LightItem. "Warning Light" goes to the main view
                    // without the shortcut flag; every other shortcut goes to lights with it set.
                    strID = objItem.getString(EQUIPMENT_ID);
                    if(strID.equals("Warning Light")) {
                        parserLightEuqip(BaseActivity.MAIN_VIEW, Equip.DEVICE_TYPE_LIGHT, hostAddress, objItem, false);
                    }else{
                        parserLightEuqip(BaseActivity.LIGHT_VIEW, Equip.DEVICE_TYPE_LIGHT, hostAddress, objItem, true);
                    }
                    break;
                case Equip.DEVICE_TYPE_AWNING:     // awning
                    parserNormalEuqip(BaseActivity.AWNING_VIEW,type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_SLIDE:     // slide
                    parserNormalEuqip(BaseActivity.SLIDES_VIEW,type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_HVAC:    // HVAC
                    parserHVACEuqip(type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_ROOF_FAN:    // HVAC vent
                    // Roof fan items produce no item at all.
                    break;
                case Equip.DEVICE_TYPE_GENERATOR:    // generator
                    parserGeneratorEuqip(type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_WATER_PUMP:     // water pump
                    parserNormalEuqip(BaseActivity.WATER_VIEW,type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_JACK:    // jack
                    parserNormalEuqip(BaseActivity.JACK_VIEW,type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_TRIGGER:    // trigger
                    parserNormalEuqip(BaseActivity.TRIGGER_VIEW,type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_HITCH:     // hitch
                    parserNormalEuqip(BaseActivity.HITCH_VIEW,type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_ALARM:    // alarm
                    parserAlarmEuqip(type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_ATS_AC:
                case Equip.DEVICE_TYPE_INVERTER_AC:
                case Equip.DEVICE_TYPE_CHARGER_AC:
                case Equip.DEVICE_TYPE_CHARGER_BATTERY:    // inverter
                    // All four inverter-side types share InverterItem and the electrical header's
                    // view.
                    parserInverterEquip(type,hostAddress,objItem);
                    break;
                case Equip.DEVICE_TYPE_WATER_HEATER:    // water heater
                    parserWaterHeaterEuqip(type, hostAddress, objItem);
                    break;
                default:
                    break;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Like the other builders here, it sets fields in order inside one try. A missing or bad field
     * stops the later fields from being set, but the item is still added.
     */
    private void parserGeneratorEuqip(int type, int hostAddress, JSONObject objItem){
        GeneratorItem item = new GeneratorItem();
        item.setType(type);
        item.setHostAddress(hostAddress);

        try {
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));
            item.setName(objItem.getString(CATEGORY_NAME));
            item.setSetting(objItem.getString(CATEGORY_SETTING));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        addToView(BaseActivity.GENERATOR_VIEW, item);
    }
    private void parserDimmerEuqip(int type, int hostAddress, JSONObject objItem)
    {
        // Dimmers start at value 100 and share the lights view with plain light items.
        DimmerLightItem item = new DimmerLightItem();
        item.setType(type);
        item.setHostAddress(hostAddress);
        item.setValue(100);
        try {
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));
            item.setName(objItem.getString(CATEGORY_NAME));
            item.setSetting(objItem.getString(CATEGORY_SETTING));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        addToView(BaseActivity.LIGHT_VIEW,item);
    }
    private void parserHVACEuqip(int type, int hostAddress, JSONObject objItem){
        HVACItem item = new HVACItem();
        // init() runs before the parsed fields are applied. A vent flag is true only for the exact
        // string "Yes"; a missing vent field throws before either flag is set.
        item.init();
        item.setType(type);
        item.setHostAddress(hostAddress);

        try{
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));
            item.setSetting(objItem.getString(CATEGORY_SETTING));
            item.setHeat(objItem.getString("aux_heat"));
            item.setName(objItem.getString(CATEGORY_NAME));
            String strValue = objItem.getString("vent_enable");
            String strFlow = objItem.getString("vent_flow");
            if(strValue.equals("Yes"))
                item.setVentEnable(true);
            else
                item.setVentEnable(false);
            if(strFlow.equals("Yes"))
                item.setVentFlowEnable(true);
            else
                item.setVentFlowEnable(false);
        }

        catch (Exception e){
            e.printStackTrace();
        }

        addToView(BaseActivity.HVAC_VIEW, item);
    }
    /**
     * Only JSONException is caught here. A non-numeric io_address or lightgroup throws
     * NumberFormatException out to parserEuqip, which logs it, and the item is never added. A
     * missing lightgroup only ends the try after the shortcut flag is set.
     */
    private void parserLightEuqip(int header, int type, int hostAddress, JSONObject objItem,Boolean bShortCut){
        LightItem item = new LightItem();
        item.setType(type);
        item.setHostAddress(hostAddress);
        try {
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));
            item.setName(objItem.getString(CATEGORY_NAME));
            item.setSetting(objItem.getString(CATEGORY_SETTING));
            item.setShortCut(bShortCut);
            String lightGroup = objItem.getString("lightgroup");
            if(lightGroup != null){
                item.setGroup(Integer.parseInt(lightGroup));
            }
        }catch (JSONException e){
            // missing fields such as the light group are ignored
        }
        addToView(header, item);
    }
    private void parserAlarmEuqip(int type, int hostAddress, JSONObject objItem){
        AlarmItem item = new AlarmItem();
        item.setType(type);
        item.setHostAddress(hostAddress);

        try{
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));
            item.setName(objItem.getString(CATEGORY_NAME));
            item.setSetting(objItem.getString(CATEGORY_SETTING));
            item.setMessage(objItem.getString("message"));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // The label read above is always replaced by the message, so an alarm shows its message as
        // its name; alarms go to the main view.
        item.setName(item.getMessage());
        addToView(BaseActivity.MAIN_VIEW,item);
    }
    private void parserInverterEquip(int type, int hostAddress, JSONObject objItem){
        InverterItem item = new InverterItem();
        item.setType(type);
        item.setHostAddress(hostAddress);

        try{
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));
            item.setName(objItem.getString(CATEGORY_NAME));
            item.setSetting(objItem.getString(CATEGORY_SETTING));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // INVERTER_VIEW is the view of the header that setBaseSetting titles with the electrical
        // string.
        addToView(BaseActivity.INVERTER_VIEW,item);
    }
    private void parserWaterHeaterEuqip(int type, int hostAddress, JSONObject objItem){
        HeaterItem item = new HeaterItem();
        item.setType(type);
        item.setHostAddress(hostAddress);

        try{
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));
            item.setSetting(objItem.getString(CATEGORY_SETTING));
            item.setName(objItem.getString(CATEGORY_NAME));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Water heaters share the water view with water pumps.
        addToView(BaseActivity.WATER_VIEW,item);
    }
    private void parserNormalEuqip(int header, int type, int hostAddress, JSONObject objItem){
        EquipItem item = new EquipItem();
        item.setType(type);
        item.setHostAddress(hostAddress);

        try{
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));

            item.setSetting(objItem.getString(CATEGORY_SETTING));

            item.setName(objItem.getString(CATEGORY_NAME));

            // Order is read last, so a plan without it still gets every other field set before the
            // logged exception.
            item.setOrder(objItem.getInt(ITEM_ORDER));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        addToView(header, item);
    }
    /**
     * Variant used for voltage: sets the state before any field and reads no order.
     */
    private void parserNormalEuqip(int header, int type, int hostAddress, JSONObject objItem, int state){
        EquipItem item = new EquipItem();
        item.setType(type);
        item.setHostAddress(hostAddress);
        item.setState(state);

        try{
            item.setID(objItem.getString(EQUIPMENT_ID));
            item.setIOAddress(Integer.parseInt(objItem.getString(CATEGORY_ADDRESS)));
            item.setName(objItem.getString(CATEGORY_NAME));
            item.setSetting(objItem.getString(CATEGORY_SETTING));
        }
        catch (Exception e){
            e.printStackTrace();
        }

        addToView(header, item);
    }
    private  void addToView(int viewID, EquipItem item){
        // If getItemsFromViewID returns null, the item is dropped without notice. The lists are
        // whichever ones setBaseSetting or loadHeader installed last.
        ArrayList<EquipItem> items = EquipManager.getInstance().getItemsFromViewID(viewID);
        if(items != null)
            items.add(item);
    }

    /**
     * Installs 14 headers and 14 empty lists in one fixed order. saveSetting and loadSetting key
     * each list by its index; for example, lights sit at index 6, so their first saved item's type
     * is under "EquipCount_6_0type".
     */
    private void setBaseSetting(){
        ArrayList<EquipHeader> headers = new ArrayList<>();
        ArrayList<ArrayList<EquipItem>> items = new ArrayList<>();

        String strTanks = mAct.getResources().getString(R.string.tanks);
        String strFuel = mAct.getResources().getString(R.string.fuel);
        String strVoltage = mAct.getResources().getString(R.string.voltage);
        String strLights = mAct.getResources().getString(R.string.lights);
        String strWater = mAct.getResources().getString(R.string.water);
        String strHVAC = mAct.getResources().getString(R.string.hvac);
        String strAwnings = mAct.getResources().getString(R.string.awnings);
        String strSlides = mAct.getResources().getString(R.string.slides);
        String strHitch = mAct.getResources().getString(R.string.hitch);
        String strJacks = mAct.getResources().getString(R.string.jacks);
        String strTrigger = mAct.getResources().getString(R.string.triggers);
        String strGenerator = mAct.getResources().getString(R.string.generator);
        String strElec = mAct.getResources().getString(R.string.electrical);

        EquipHeader mainHead = new EquipHeader(strTanks, "tanks", BaseActivity.TANK_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strFuel, "fuel", BaseActivity.FUEL_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strVoltage, "voltage", BaseActivity.VOLTAGE_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strWater, "water", BaseActivity.WATER_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strGenerator, "generator", BaseActivity.GENERATOR_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strElec, "electrical", BaseActivity.INVERTER_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strLights, "lights", BaseActivity.LIGHT_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strAwnings, "awning", BaseActivity.AWNING_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strSlides, "slides", BaseActivity.SLIDES_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strHVAC, "climate", BaseActivity.HVAC_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strTrigger, "triggers", BaseActivity.TRIGGER_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strHitch, "hitch", BaseActivity.HITCH_VIEW,"");
        headers.add(mainHead);

        mainHead = new EquipHeader(strJacks, "jacks", BaseActivity.JACK_VIEW,"");
        headers.add(mainHead);

        // The main header has a literal title and an empty icon; adjustmentEmptyItem keeps it even
        // when its list is empty.
        mainHead = new EquipHeader("Main","",BaseActivity.MAIN_VIEW,"");
        headers.add(mainHead);

        // One empty list per header added above. The two counts must stay equal, because the other
        // methods index both lists with the same i.
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());
        items.add(new ArrayList<>());

        EquipManager em = EquipManager.getInstance();
        em.setHeader(headers);
        em.setItems(items);
    }

    /**
     * For header i it writes five keys, such as "HeaderCountname2" and "HeaderCountview2", plus
     * one "HeaderCount" total that loadHeader uses as its loop bound.
     */
    public void saveHeader(){
        SharedPreferences pref =  mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        ArrayList<EquipHeader> aarHeaders = EquipManager.getInstance().getHeader();
        edit.putInt("HeaderCount",aarHeaders.size());
        for(int i = 0 ; i < aarHeaders.size() ; i++){
            EquipHeader head = aarHeaders.get(i);
            edit.putString("HeaderCountname" + i,head.getName());
            edit.putString("HeaderCounticon" + i,head.getIcon());
            edit.putInt("HeaderCountview" + i,head.getViewID());
            edit.putInt("HeaderCounttype" + i,head.getType());
            edit.putString("HeaderCountpackage" + i,head.getPackage());
        }
        edit.apply();
    }
    /**
     * Rebuilds the headers from the saved keys, each with an empty item list for loadSetting to
     * fill. With no saved count it falls back to setBaseSetting.
     */
    public void loadHeader(){
        SharedPreferences pref =  mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        EquipManager em = EquipManager.getInstance();
        AppManager am = AppManager.getInstance();
        ArrayList<EquipHeader> headers = new ArrayList<>();
        ArrayList<ArrayList<EquipItem>> items = new ArrayList<>();
        int nCount = pref.getInt("HeaderCount",0);
        if(nCount == 0){
            setBaseSetting();
            return;
        }
        // Ends as the number of headers kept and is written back as the new "HeaderCount".
        int nRemainCount = nCount;

        SharedPreferences.Editor edit =  null;
        SharedPreferences.Editor editPackage = null;
        // the saved index of each header kept, in order
        ArrayList<Integer> kept = new ArrayList<>();

        HashMap<String ,AppItem> appMap = am.getAppItemMap();
        for(int i = 0 ; i < nCount ; i++){
            String strName = pref.getString("HeaderCountname" + i,"");
            String strIcon = pref.getString("HeaderCounticon" + i,"");
            int viewType = pref.getInt("HeaderCountview" + i,0);
            int type = pref.getInt("HeaderCounttype" + i,0);
            String packageName = pref.getString("HeaderCountpackage" + i,"");
            boolean boolFind = true;
            // A header saved with an empty icon gets one from its English title; a title that
            // matches none, such as "Main", keeps the empty icon.
            if(strIcon.equals("")){
                if(strName.equals("Tanks")){
                    strIcon = "tanks";
                }
                if(strName.equals("Fuel")){
                    strIcon = "fuel";
                }
                if(strName.equals("Voltage")){
                    strIcon = "voltage";
                }
                if(strName.equals("Lights")){
                    strIcon = "lights";
                }
                if(strName.equals("Water")){
                    strIcon = "water";
                }
                if(strName.equals("HVAC")){
                    strIcon = "climate";
                }
                if(strName.equals("Awnings")){
                    strIcon = "awning";
                }
                if(strName.equals("Slides")){
                    strIcon = "slides";
                }
                if(strName.equals("Hitch")){
                    strIcon = "hitch";
                }
                if(strName.equals("Jacks")){
                    strIcon = "jacks";
                }
                if(strName.equals("Triggers")){
                    strIcon = "triggers";
                }
                if(strName.equals("Generator")){
                    strIcon = "generator";
                }
            }

            // third-party app header: keep it only if its package is still known
            if(viewType == BaseActivity.VIEW_APP){
                // Any saved name containing this substring is looked up under one fixed title.
                if(strName.contains("Carefree")){
                    strName = "Carefree\u2122 Awnings";
                }
                boolFind = false;
                // The header is dropped when its name has no AppManager entry or its saved package
                // is not among that entry's packages.
                AppItem appItem= appMap.get(strName);
                if(appItem != null){
                    ArrayList<String> strPackages = appItem.getPackage();
                    for(String strPkgItem : strPackages){
                        try{
							if(packageName.equals(strPkgItem)){
								boolFind = true;
								break;
							}
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            if(boolFind){
                EquipHeader head = new EquipHeader(strName,strIcon,viewType,packageName);
                head.setType(type);
                headers.add(head);
                items.add(new ArrayList<>());
                // kept.get(newIndex) gives the saved index of that header, which the renumbering
                // below inverts with indexOf.
                kept.add(i);
				
            }
            else {
				//// if the package is not found, remove this header from shared preferences
				if(edit == null){
					// The editor exists only once a header has been dropped, so the key
					// renumbering below runs only in that case.
					edit = pref.edit();
				}
				edit.remove("HeaderCountname" + i);
				edit.remove("HeaderCounticon" + i);
				edit.remove("HeaderCountview" + i);
				edit.remove("HeaderCounttype" + i);
				edit.remove("HeaderCountpackage" + i);
				nRemainCount--;
				
				if(editPackage == null){
					SharedPreferences packagePref =  mAct.getSharedPreferences("selected_apps", Context.MODE_PRIVATE);
					editPackage = packagePref.edit();
				}
				// The app's entry in the separate "selected_apps" preferences is removed under its
				// name as rewritten above.
				editPackage.remove(strName);
            }
        }
        if(edit != null){
			// The kept headers and their saved item lists move down over the removed slots, so
			// saved positions still follow the headers: "HeaderCountname3" and
			// "EquipCount_3_0type" become "HeaderCountname2" and "EquipCount_2_0type".
			for(Map.Entry<String, ?> entry : pref.getAll().entrySet()){
				String key = entry.getKey();
				// The pattern needs a digit run after the prefix, so the plain "HeaderCount" key
				// never matches. The first digit run is taken as the saved index; k is its new
				// position, or -1 for other keys and for dropped headers.
				int k = key.matches("(HeaderCount[a-z]+|EquipCount_)\\d+(_.*)?") ? kept.indexOf(Integer.valueOf(key.replaceAll("\\D*(\\d+).*", "$1"))) : -1;
				// Keys whose header keeps its index are left alone.
				if(k < 0 || kept.get(k) == k)
					continue;
				String moved = key.replaceFirst("\\d+", String.valueOf(k));
				// Each moved value keeps its stored type: ints and booleans are rewritten as such,
				// and anything else is cast to a string.
				if(entry.getValue() instanceof Integer)
					edit.putInt(moved, (Integer)entry.getValue());
				else if(entry.getValue() instanceof Boolean)
					edit.putBoolean(moved, (Boolean)entry.getValue());
				else
					edit.putString(moved, (String)entry.getValue());
			}
			edit.putInt("HeaderCount",nRemainCount);
			// commit writes the removals, moved keys and new count in one synchronous step, before
			// the headers are published and loadSetting reads the keys.
			edit.commit();
        }
		if(editPackage != null){
			editPackage.commit();
		}
        // The item lists are still empty here; loadSetting fills them by index.
        em.setHeader(headers);
        em.setItems(items);
    }

    public void saveSetting(){
        SharedPreferences pref =  mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        EquipManager em = EquipManager.getInstance();
        ArrayList<ArrayList<EquipItem>> items = em.getItems();
        String strEquipCount;
        for(int i = 0 ; i < items.size() ; i++){
            ArrayList<EquipItem> item = items.get(i);
            strEquipCount = String.format("EquipCount_%d",i);
            // The count is the full list size, so a skipped tank heater leaves a slot with no type
            // key; loadSetting reads that slot as type 0 and skips it.
            edit.putInt(strEquipCount,item.size());
            for(int j = 0 ; j < item.size() ; j++){
                String strItemCount = String.format("%s_%d",strEquipCount,j);
                EquipItem itemEquip =  item.get(j);
                // tank heater items are only saved when permitted
                if(itemEquip.getType() == Equip.DEVICE_TYPE_TANK_HEATER && EquipManager.getInstance().isTankHeaterPermission() == false){
                    continue;
                }
                edit.putInt(strItemCount + "type",itemEquip.getType());
                edit.putInt(strItemCount + "HostAddress",itemEquip.getHostAddress());
                edit.putInt(strItemCount + "IOAddress",itemEquip.getIOAddress());
                edit.putString(strItemCount + "Setting",itemEquip.getSetting());
                edit.putString(strItemCount + "ID",itemEquip.getID());

                if(itemEquip.getName() != null)
                    edit.putString(strItemCount + "Name",itemEquip.getName());

                // These casts rely on every item of these types being the matching subclass, which
                // holds for items built by the parsers and by loadSetting here.
                switch (itemEquip.getType()) {
                    case Equip.DEVICE_TYPE_ALARM:    // alarm
                        AlarmItem alarm = (AlarmItem) itemEquip;
                        edit.putString(strItemCount + "message", alarm.getMessage());
                        break;
                    case Equip.DEVICE_TYPE_LIGHT:     // light
                        LightItem light = (LightItem)itemEquip;
                        edit.putBoolean(strItemCount + "shortcut",light.getShortCut());
                        edit.putInt(strItemCount + "group",light.getGroup());
                        break;
                    case Equip.DEVICE_TYPE_HVAC:    // HVAC
                        HVACItem hvac = (HVACItem)itemEquip;
                        edit.putString(strItemCount + "aux_heat",hvac.getHeat());
                        edit.putBoolean(strItemCount + "vent_enable",hvac.getVentEnable());
                        edit.putBoolean(strItemCount + "vent_flow",hvac.getVentFlowEnabled());
                        break;
                }
            }
        }
        edit.apply();
    }
    /**
     * Fills the lists that loadHeader installed from the EquipCount keys, restores missing header
     * view IDs, then prunes headers through adjustmentEmptyItem.
     */
    private void loadSetting(){
        SharedPreferences pref =  mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        EquipManager em = EquipManager.getInstance();
        ArrayList<ArrayList<EquipItem>> items = em.getItems();

        String strEquipCount;
        ArrayList<EquipHeader> headers = em.getHeader();
        boolean boolSpecialForOneFuel = true;

        int nFuelIndex = -1;
        // Scanning downward leaves nFuelIndex at the lowest header that is the fuel view or
        // carries the fuel icon.
        for(int i = headers.size() - 1 ; i >= 0 ; i--){
            if(headers.get(i).getViewID() == BaseActivity.FUEL_VIEW||headers.get(i).getIcon().equals("fuel")){
                nFuelIndex = i;
            }
            // headers saved without a view ID get it back from their icon
            if(headers.get(i).getViewID() == 0){
                // For example, a header with view ID 0 and icon "climate" becomes HVAC_VIEW; an
                // icon that matches none of these keeps 0.
                if(headers.get(i).getIcon().equals("tanks")){
                    headers.get(i).setViewID(BaseActivity.TANK_VIEW);
                }
                if(headers.get(i).getIcon().equals("fuel")){
                    headers.get(i).setViewID(BaseActivity.FUEL_VIEW);
                }
                if(headers.get(i).getIcon().equals("voltage")){
                    headers.get(i).setViewID(BaseActivity.VOLTAGE_VIEW);
                }
                if(headers.get(i).getIcon().equals("lights")){
                    headers.get(i).setViewID(BaseActivity.LIGHT_VIEW);
                }
                if(headers.get(i).getIcon().equals("water")){
                    headers.get(i).setViewID(BaseActivity.WATER_VIEW);
                }
                if(headers.get(i).getIcon().equals("climate")){
                    headers.get(i).setViewID(BaseActivity.HVAC_VIEW);
                }
                if(headers.get(i).getIcon().equals("awning")){
                    headers.get(i).setViewID(BaseActivity.AWNING_VIEW);
                }
                if(headers.get(i).getIcon().equals("slides")){
                    headers.get(i).setViewID(BaseActivity.SLIDES_VIEW);
                }
                if(headers.get(i).getIcon().equals("hitch")){
                    headers.get(i).setViewID(BaseActivity.HITCH_VIEW);
                }
                if(headers.get(i).getIcon().equals("jacks")){
                    headers.get(i).setViewID(BaseActivity.JACK_VIEW);
                }
                if(headers.get(i).getIcon().equals("triggers")){
                    headers.get(i).setViewID(BaseActivity.TRIGGER_VIEW);
                }
                if(headers.get(i).getIcon().equals("generator")){
                    headers.get(i).setViewID(BaseActivity.GENERATOR_VIEW);
                }
            }
        }
        // nKeyShift decides which saved index feeds a shifted list. It is 0 only when the fuel slot's
        // first saved item is not a tank sensor (type 5). The shift is turned off only when that
        // first item is a type 5 with ID "Fuel Station"; then lists and saved indexes match one to
        // one.
        int nKeyShift;
        if(nFuelIndex != -1){
            strEquipCount = String.format("EquipCount_%d",nFuelIndex);
            if(pref.getInt(strEquipCount,0) > 0){
                strEquipCount = String.format("%s_%d",strEquipCount,0);
                int nItemType = pref.getInt(strEquipCount + "type",0);
                if(nItemType != Equip.DEVICE_TYPE_TANK){
                    boolSpecialForOneFuel = true;
                    nKeyShift = 0;
                }
                else{
                    // With the flag cleared, every list i is filled from EquipCount_i with nothing
                    // skipped.
                    if(pref.getString(strEquipCount + "ID","").equals("Fuel Station"))
                        boolSpecialForOneFuel = false;
                    else
                        boolSpecialForOneFuel = true;
                    nKeyShift = 1;
                }
            }
            else {
                // With no saved fuel items, the shift stays on with nKeyShift 1. That only leaves
                // the fuel list unread, and adjustmentEmptyItem later removes the empty fuel
                // header.
                boolSpecialForOneFuel = true;
                nKeyShift = 1;
            }
        }
        else {
            boolSpecialForOneFuel = true;
            nKeyShift = 1;
        }

        // With the flag set and a fuel header present, list positions from nFuelIndex on are
        // filled from the next list, so the fuel list itself stays empty. The key index follows
        // the list index when nKeyShift is 1 and stays at i when it is 0. Example with 14 lists and
        // fuel at index 1: i=0 reads list 0 from EquipCount_0; i=1 fills list 2 from EquipCount_2
        // (nKeyShift 1) or from EquipCount_1 (nKeyShift 0); i=13 gives 14 and stops.
        for(int i = 0 ; i < items.size() ; i++){
            int nListIndex,nKeyIndex;
            nListIndex = i;
            nKeyIndex = nListIndex;
            // With nKeyShift 1 the key index always equals the list index, so only the fuel list
            // goes unread. With 0, saved lists from the fuel index on land one position later, and
            // the last saved list is never read.
            if(boolSpecialForOneFuel && nFuelIndex != -1){
                if(nListIndex >= nFuelIndex){
                    nListIndex++;
                    if(nListIndex >= items.size())
                        break;
                    if(nKeyShift == 0)
                        nKeyIndex = i;
                    else
                        nKeyIndex = nListIndex;
                }
            }

            ArrayList<EquipItem> item = items.get(nListIndex);
            strEquipCount = String.format("EquipCount_%d",nKeyIndex);
            int nCount = pref.getInt(strEquipCount,0);
            for(int j = 0 ; j < nCount ; j++){
                String strItemCount = String.format("%s_%d",strEquipCount,j);
                int nType = pref.getInt(strItemCount + "type",0);
                int nIOAddress = pref.getInt(strItemCount + "IOAddress",0);
                // A type of 0 marks a slot with no saved data, such as a skipped tank heater or a
                // cleared tank slot.
                if(nType == 0)
                    continue;
                EquipItem itemEquip;
                switch (nType){
                    case Equip.DEVICE_TYPE_LIGHT:     // light
                        itemEquip = new LightItem();
                        LightItem light = (LightItem)itemEquip;
                        light.setShortCut(pref.getBoolean(strItemCount + "shortcut", false));
                        light.setGroup(pref.getInt(strItemCount + "group",-1));
                        break;
                    case Equip.DEVICE_TYPE_ALARM:    // alarm
                        itemEquip = new AlarmItem();
                        AlarmItem alarm = (AlarmItem)itemEquip;
                        alarm.setMessage(pref.getString(strItemCount + "message",""));
                        break;
                    case Equip.DEVICE_TYPE_HVAC:    // HVAC
                        itemEquip = new HVACItem();
                        HVACItem hvac = (HVACItem)itemEquip;

                        hvac.setHeat(pref.getString(strItemCount + "aux_heat",""));
                        hvac.setVentEnable(pref.getBoolean(strItemCount + "vent_enable",false));
                        hvac.setVentFlowEnable(pref.getBoolean(strItemCount + "vent_flow",false));
                        // init() runs after the saved heat and vent values are set, the reverse of
                        // the order in parserHVACEuqip.
                        hvac.init();
                        break;

                    case Equip.DEVICE_TYPE_ATS_AC:
                    case Equip.DEVICE_TYPE_INVERTER_AC:
                    case Equip.DEVICE_TYPE_CHARGER_AC:
                    case Equip.DEVICE_TYPE_CHARGER_BATTERY:    // inverter
                        itemEquip = new InverterItem();
                        break;
                    case Equip.DEVICE_TYPE_GENERATOR:    // generator
                        itemEquip = new GeneratorItem();
                        break;
                    case Equip.DEVICE_TYPE_WATER_HEATER:    // water heater
                        itemEquip = new HeaterItem();
                        ((HeaterItem) itemEquip).setSwitch(false);
                        break;
                    case Equip.DEVICE_TYPE_DIMMER:    // dimmer light
                        itemEquip = new DimmerLightItem();
                        DimmerLightItem lightItem =(DimmerLightItem) itemEquip;
                        // Dimmers reload at 100, the same value the parser gives them.
                        lightItem.setValue(100);
                        break;
                    default:
                        itemEquip = new EquipItem();
                        if(nType == Equip.DEVICE_TYPE_VOLTAGE){
                            // Voltage items reload with state -1, matching the parsed state.
                            itemEquip.setState(-1.0f);
                        }
                        break;
                }
                // The common fields are applied last for every type. No order key is saved, so
                // reloaded items don't get their order back.
                itemEquip.setType(nType);
                itemEquip.setHostAddress(pref.getInt(strItemCount + "HostAddress",0));

                itemEquip.setIOAddress(nIOAddress);

                itemEquip.setName(pref.getString(strItemCount + "Name",""));
                itemEquip.setSetting(pref.getString(strItemCount + "Setting",""));
                itemEquip.setID(pref.getString(strItemCount + "ID",""));
                item.add(itemEquip);
            }
        }
        // Pruning changes only the in-memory lists; the saved keys still describe every list.
        adjustmentEmptyItem();
    }

    public void saveCloudURL(){
        SharedPreferences pref =  mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // On init's path with a saved GUID this method is not called, so the stored host from the
        // last save stays.
        if(strCloudServer != null){
            edit.putString(CLOUD_SERVER,strCloudServer);
        }
        else {
            edit.putString(CLOUD_SERVER, CloudControl.defaultURL);
        }
        edit.apply();
    }

    public void loadCloudURL(){
        SharedPreferences pref =  mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        String tempURL = pref.getString(CLOUD_SERVER,null);
        // A missing or blank stored value leaves CloudControl.URL unchanged.
        if(tempURL != null && tempURL.trim().length() > 0){
            CloudControl.URL = tempURL;
        }
    }

    public void loadTankHeaterPermission(){
        SharedPreferences pref =  mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // An absent key counts as permitted.
        Boolean boolRv = pref.getBoolean(TANK_HEATER_PERMISSION, true);
        EquipManager.getInstance().setTankHeaterPermission(boolRv);
    }

    /**
     * Walks from the end, so removing index i leaves the lower indexes still to visit in place. It
     * removes a header and its list together to keep them parallel. For example, an empty lights
     * list is removed; an awning list with exactly one item is removed too, but one with two items
     * stays.
     */
    private void adjustmentEmptyItem(){
        EquipManager em = EquipManager.getInstance();
        ArrayList<EquipHeader> heads = em.getHeader();
        ArrayList<ArrayList<EquipItem>> items = em.getItems();
        for(int i = heads.size() - 1 ; i >= 0 ; i--){
            EquipHeader head = heads.get(i);
            // third-party and main headers are always kept
            if(head.getViewID() == BaseActivity.VIEW_APP || head.getViewID() == BaseActivity.MAIN_VIEW)
                continue;
            ArrayList<EquipItem> item = items.get(i);
            if(item.size() == 0) {
                items.remove(i);
                heads.remove(i);
                continue;
            }
            if(item.size() == 1){
                if(heads.get(i).getViewID() == BaseActivity.AWNING_VIEW) {
                    items.remove(i);
                    heads.remove(i);
                    continue;
                }
            }
        }
    }

	/**
	 * Maps a plan category ID to an Equip device type by exact match. Both tank sensor category
	 * IDs give DEVICE_TYPE_TANK, and any other ID gives 0, which both parsers send to their
	 * default case.
	 */
	private int getTypeFromID(String strID){
		if(strID.equals("ID_BCM_CATEGORY_GENERATOR"))
            return Equip.DEVICE_TYPE_GENERATOR;
		if(strID.equals("ID_BCM_CATEGORY_VOLTAGE_SENSOR"))
			return Equip.DEVICE_TYPE_VOLTAGE;
		if(strID.equals("ID_BCM_CATEGORY_TANK_SENSOR"))
			return Equip.DEVICE_TYPE_TANK;
		if(strID.equals("ID_TANK_CATEGORY_TANK_SENSOR"))
			return Equip.DEVICE_TYPE_TANK;
        if(strID.equals("ID_BCM_CATEGORY_WATER_PUMP"))
            return Equip.DEVICE_TYPE_WATER_PUMP;
		if(strID.equals("ID_BCM_CATEGORY_WATER_HEATER"))
            return Equip.DEVICE_TYPE_WATER_HEATER;
		if(strID.equals("ID_BCM_CATEGORY_LIGHT_SHORTCUT"))
			return Equip.DEVICE_TYPE_LIGHT_SHORTCUT;
		if(strID.equals("ID_BCM_CATEGORY_AWNING"))
			return Equip.DEVICE_TYPE_AWNING;
		if(strID.equals("ID_BCM_CATEGORY_SLIDE"))
			return Equip.DEVICE_TYPE_SLIDE;
		if(strID.equals("ID_BCM_CATEGORY_LIGHT_GROUP"))
			return Equip.DEVICE_TYPE_LIGHT;
        if(strID.equals("ID_DIMMER_CATEGORY_DIMMER_LIGHT"))
            return Equip.DEVICE_TYPE_DIMMER;
		if(strID.equals("ID_BCM_CATEGORY_HITCH"))
			return Equip.DEVICE_TYPE_HITCH;
		if(strID.equals("ID_BCM_CATEGORY_JACK"))
			return Equip.DEVICE_TYPE_JACK;
		if(strID.equals("ID_HVAC_CATEGORY_HVAC"))
			return Equip.DEVICE_TYPE_HVAC;
		if(strID.equals("ID_BCM_CATEGORY_HVAC_VENT"))
			return Equip.DEVICE_TYPE_ROOF_FAN;
		if(strID.equals("ID_BCM_CATEGORY_TRIGGER"))
			return Equip.DEVICE_TYPE_TRIGGER;
		if(strID.equals("ID_BCM_CATEGORY_ALARM"))
			return Equip.DEVICE_TYPE_ALARM;
        if(strID.equals("ID_INVERTER_CATEGORY_ATS_AC"))
            return Equip.DEVICE_TYPE_ATS_AC;
        if(strID.equals("ID_INVERTER_CATEGORY_INVERTER_AC"))
            return Equip.DEVICE_TYPE_INVERTER_AC;
        if(strID.equals("ID_INVERTER_CATEGORY_CHARGER_AC"))
            return Equip.DEVICE_TYPE_CHARGER_AC;
        if(strID.equals("ID_INVERTER_CATEGORY_CHARGER_BATTERY"))
            return Equip.DEVICE_TYPE_CHARGER_BATTERY;
        if(strID.equals("ID_BCM_CATEGORY_TANK_HEATER"))
            return Equip.DEVICE_TYPE_TANK_HEATER;
		return 0;

	}
	
	/**
	 * Removes the saved per-item keys of the tank list, using the tank header's current position
	 * as its saved index and the current list size as its slot count. The EquipCount entry stays,
	 * so loadSetting still visits those slots but reads type 0 and skips them.
	 */
	private void clearTankSetting(){
		EquipManager em = EquipManager.getInstance();
		ArrayList<EquipHeader> headers = em.getHeader();
		int tankHeaderIndex = 0;
		for(; tankHeaderIndex  < headers.size() ; tankHeaderIndex++){
			if(headers.get(tankHeaderIndex).getViewID() == BaseActivity.TANK_VIEW){
				break;
			}
		}
		String strEquipCount = String.format("EquipCount_%d",tankHeaderIndex);
		ArrayList<EquipItem> items = em.getItemsFromViewID(BaseActivity.TANK_VIEW);
		// When getItemsFromViewID returns null, nothing is removed.
		if(items == null)
			return;
		int tankCount = items.size();
		int i = 0;
		SharedPreferences pref =  mAct.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		for(; i < tankCount; i++){
			String strTanks = String.format("%s_%d",strEquipCount, i);
			edit.remove(strTanks + "type");
			edit.remove(strTanks + "IOAddress");
			edit.remove(strTanks + "HostAddress");
			edit.remove(strTanks + "Name");
			edit.remove(strTanks + "Setting");
			edit.remove(strTanks + "ID");
			// commit runs once per slot, writing the pending removals synchronously each time.
			edit.commit();
		}
	}
}
