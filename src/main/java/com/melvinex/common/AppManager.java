/*
 * Builds one process-wide list of AppItem entries from the bundled apps.json asset and keeps each
 * item's chosen option as a record in the "selected_apps" preferences, keyed by item name. init
 * must run once with an Activity before the list is touched. Loading first copies older per-index
 * selections from the "Setting" preferences into selected_apps. It then parses the asset and marks
 * an option as selected when its stored record matches. Last, it removes stored records whose
 * package is not among the item's options. saveData writes both preference layouts back from the
 * list.
 */
package com.melvinex.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvinex.utility.FunctionUtility;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppManager
{
	/**
	 * Created lazily in getInstance and shared by every caller.
	 */
	private static AppManager sThis = null;
	private ArrayList<AppItem> maryItem;
	
	private Activity mAct = null;
	private static final String APP_TAG = "app";	
	private static final String DEFAULT_APP_FILE = "apps.json";
	
    public static final String SELECTED_APPS 		= "selected_apps";

	
	public static AppManager getInstance(){
		if(sThis == null)
			sThis = new AppManager();
		
		return sThis;
	}
	
	/**
	 * maryItem stays null until init runs, so calling this earlier throws NullPointerException.
	 */
	public int getAppCount(){
		return maryItem.size();
	}
	
	public AppItem getItem(int index){
		return maryItem.get(index);
	}
	
	/**
	 * Only the first Activity is kept; later calls return without reloading, so the list reflects
	 * the preferences as they stood at the first init.
	 */
	public void init(Activity act){
		if(mAct != null)
			return;
		
		mAct = act;
		loadData();
	}
	
	public ArrayList<AppItem> getApps(){
		return maryItem;
	}
	
	private void loadDefaultSetting(){
		parserAppData(null);
	}
	
	private File getAppFile(String strFileName){
		return new File(mAct.getFilesDir(), strFileName);
	}
	
	private void parserAppData(File file)
	{		 
  		// The items always come from the apps.json asset, whatever file argument is passed.
  		try {
			InputStream is = mAct.getAssets().open(DEFAULT_APP_FILE);
			
			// The buffer is sized from available(), and one read call fills it.
			int size = is.available();
	
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
	
			// Convert the buffer into a string.
			String text = new String(buffer, "UTF-8");
			JSONArray jsonArray = new JSONArray(text);
			// Same preference name as SELECTED_APPS, where records are keyed by item name.
			SharedPreferences prefSelectd = mAct.getSharedPreferences("selected_apps", Context.MODE_PRIVATE);
			 
  			for (int i = 0; i < jsonArray.length(); i++)
  			{
  				JSONObject jsonObject = (JSONObject)jsonArray.get(i);
  				String sItemName = jsonObject.getString("item_name");
  				String sInfo = jsonObject.getString("info");
  				String sIcon = jsonObject.getString("icon");
  				String sType = jsonObject.getString("type");
  				AppItem item = new AppItem(sItemName, sInfo, sIcon, sType);

  				JSONArray arrApp = jsonObject.getJSONArray(APP_TAG);
  				
  				int count = arrApp.length();
  				
  				// An item with an empty app array is never added to maryItem.
  				if(count > 0)
  				{
  					for(int j = 0 ; j < arrApp.length(); j++)	{
  						JSONObject jsonTmp = (JSONObject)arrApp.get(j);
  						String strAppName	
  							= jsonTmp.getString("app_name");
  						
  						String strAppPackage 
  							= jsonTmp.getString("package");
  						
  						item.addAppName(strAppName);
  						item.addPackage(strAppPackage);
  						
  						String record =
  								FunctionUtility.makeSelectedAppRecord(
  										strAppPackage, sItemName);

  						String strSelected =
  								prefSelectd.getString(sItemName, "");
  						
  						// If an item whose name contains "Carefree" has no record under its own
  						// name, a record stored under the key "Carefree" is used instead. The
  						// expected record is then rebuilt with "Carefree" as the name so that the
  						// comparison below can match.
  						if (strSelected.trim().length() == 0 && sItemName.contains("Carefree")){
							strSelected = prefSelectd.getString("Carefree", "");
							if (strSelected.trim().length() != 0){
								record =
		  								FunctionUtility.makeSelectedAppRecord(
		  										strAppPackage, "Carefree");
							}
						}
  						
  						// Example: the options are packages [a, b] and the stored record was made
  						// from b, so the selection is set to 1. When several options build the
  						// same record, the last of them wins.
  						if (strSelected.equals(record))
  							item.setSelected(j);
  					}
  					
  					maryItem.add(item);
  				}
  			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * This method does not write AppCount, so the per-index keys it saves here are not copied
	 * again by loadData's migration step.
	 */
	public void saveData(){
	    SharedPreferences prefs = mAct.getSharedPreferences("Setting", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();

	    SharedPreferences prefsApps = mAct.getSharedPreferences(SELECTED_APPS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editorApps = prefsApps.edit();
	    
	    for(int i = 0 ; i < maryItem.size() ; i++)
	    {
	    	AppItem item = maryItem.get(i);
	    	
	    	// Item 2 gives keys such as "App_2name", and its option 1 gives "App_2_1apppackage".
	    	String strKey = String.format("App_%d", i);    	    	

	    	editor.putString(strKey +"name", item.getName());
	    	editor.putString(strKey +"info", item.getInfo());
	    	editor.putString(strKey +"icon", item.getIcon());
	    	editor.putString(strKey +"type", item.getType());	    		
	    	editor.putInt(strKey + "selected", item.getSelected());	    		
	    	editor.putInt(strKey + "OptionCount", item.getOptionSize());	    		

	    	for(int j = 0 ; j < item.getOptionSize() ; j++){
	    		String str = String.format("App_%d_%d", i, j);
	    		editor.putString(str + "appname", item.getAppName(j));
	    		editor.putString(str + "apppackage", item.getPackage(j));
	    		
	    	}
	    	
	    	String strName = item.getName();
	    	int iSelected = item.getSelected();
	    	// A cleared selection removes the item's record, so later loads find no selection for
	    	// it.
	    	if (iSelected == -1)
	    		editorApps.remove(strName);
	    	else {
	    		String strPackage = item.getPackage(iSelected);		    
			    
			    String record = FunctionUtility.makeSelectedAppRecord(strPackage, strName);
			    editorApps.putString(strName, record);
	    	}
	    }	    

	    // Commit the edits!
	    editor.commit();
	    editorApps.commit();
	}


	private void loadData()
	{
		maryItem = new ArrayList<AppItem>();
		
	    SharedPreferences prefsApps = mAct.getSharedPreferences(SELECTED_APPS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editorApps = prefsApps.edit();
	    
	    SharedPreferences prefs = mAct.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// A count above 0 means selections are still stored in the older per-index layout.
		int count = prefs.getInt("AppCount", 0);

		//copy old data
		if(count > 0)
		{
			Log.i("debug", "~~~Copy record~~~");
			for(int i = 0 ; i < count ; i++)
			{
	    		String strKey = String.format("App_%d", i);    	    	

				String strNewKey = strKey +"name";
				String strName = prefs.getString(strNewKey, "");
				
		    	int iSelectedpos = prefs.getInt(strKey + "selected", -1);

				int optionCount = prefs.getInt(strKey + "OptionCount", 0);

				// Example: with OptionCount 3, a stored index of 3 or -1 is skipped, so no record
				// is written for that item.
				if (iSelectedpos > optionCount - 1 || iSelectedpos < 0)
					continue;
				
				String strOption = String.format("App_%d_%d", i, iSelectedpos);

				String strNewOptionKey = strOption +"apppackage";
				String strPackage = prefs.getString(strNewOptionKey, "");
				
				String record =
					FunctionUtility.makeSelectedAppRecord(strPackage, strName);
				editorApps.putString(strName, record);
				Log.i("debug", "[Modify]" + strName + "," + prefsApps.getString(strName, ""));
			}
		
			editorApps.commit();
			
			SharedPreferences.Editor editor = prefs.edit();
	
			// Setting the count to 0 makes this copy step run only once.
			editor.putInt("AppCount", 0);
			editor.commit();
		}
		
		// The copy step must come first so that the migrated records can mark selections while the
		// asset is parsed.
		loadDefaultSetting();
		
		/*drop selections whose package is no longer offered*/
		checkAppSelection();
	}

	/**
	 * Every selection becomes -1, so saveData removes every item's record from selected_apps.
	 */
	public void resetSelected(){
		for (int i = 0; i < maryItem.size(); i++){
			AppItem item = maryItem.get(i);
			item.setSelected(-1);
			maryItem.set(i, item);
		}
		saveData();
	}

	/**
	 * If two items share a name, the later item replaces the earlier one in the map.
	 */
	public HashMap<String, AppItem> getAppItemMap(){
		HashMap<String, AppItem> map = new HashMap<String, AppItem>();
	    for (AppItem item : maryItem) 
	    	map.put(item.getName(), item);

	    return map;
	}

	public void checkAppSelection()
	{
    	//keep a record only if its package is one of the item's options
      	SharedPreferences prefs = mAct.getSharedPreferences(SELECTED_APPS, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();

    	// Iterates a snapshot of the stored entries; the removals are queued on the editor and
    	// applied at the commit. Entries with no matching item are removed.
    	Map<String,?> entries = prefs.getAll();
    	for (String name : entries.keySet()){
    		
        	AppItem item = getAppItemMap().get(name);
        	boolean bVaild = false;
			if (item != null) {
				for (int j = 0; j < item.getOptionSize(); j++) {
					String allSelected = prefs.getString(name, "");
					// The stored package is read as the text before the last occurrence of the
					// lowercased item name, dropping the one character just before that name.
					int iPos = allSelected.lastIndexOf(name.toLowerCase());
					if (iPos >= 0) {
						// Example: for the value "com.a.b:game" and the name "Game", iPos is 8 and
						// the package read is "com.a.b". The search uses the lowercased name, so
						// the stored text must hold the name in lowercase.
						String strPkg = allSelected.substring(0, iPos - 1);
						if (strPkg.equals(item.getPackage(j))) {
							bVaild = true;
							break;
						}
					}
				}
			}

			if (!bVaild){
				editor.remove(name);
			}
    	}	    

    	//final save
		editor.commit();
    }
}
