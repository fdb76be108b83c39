/*
 * Process-wide store of menu equipment. mHeader holds the category headers and mEquips holds one
 * item list per header, matched by index, so header i owns mEquips.get(i). Lookups either find a
 * header by view ID and read the list at the same index, or scan every list for a type and IO
 * address or for an ID. setHeader and setItems must supply both lists, and init must run before
 * any floor plan call, because mFloorPlan stays null until then.
 */
package com.melvinex.data;

import android.app.Activity;

import com.melvinex.common.Equip;
import com.melvinex.ncsp3.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EquipManager {
	//---header array---
	private ArrayList<EquipHeader> mHeader;
	/**
	 * Runs parallel to mHeader. Inserting or removing in one list without the other breaks every
	 * view ID lookup.
	 */
	private ArrayList<ArrayList<EquipItem>> mEquips;

	private static EquipManager sThis;
	private FloorPlanManager mFloorPlan;
	
	private Activity mAct;
	private boolean tankHeaterPermission = true;
	
	/**
	 * Created lazily on the first call. Its lists start null.
	 */
	public static EquipManager getInstance()
	{	
		if(sThis == null)
			sThis = new EquipManager();
		
		return sThis;
	}
	
	
	/**
	 * Inserts before the current last header, so the last one stays at the end, and adds an empty
	 * item list at the same index. For example, adding D to [A, B, C] gives [A, B, D, C]. An empty
	 * header list gives index -1, and the add throws.
	 */
	public void addHeader(EquipHeader header){
		int index = mHeader.size() - 1;
		mHeader.add(index,header);
		ArrayList<EquipItem> equips = new ArrayList<EquipItem>();
		mEquips.add(index,equips);
	}
	
	public void setHeader(ArrayList<EquipHeader> header){
		mHeader = header;
	}
	
	public ArrayList<EquipHeader> getHeader(){
		return mHeader;
	}
	
	public void setItems(ArrayList<ArrayList<EquipItem>> items){
		mEquips = items;
	}
	
	public ArrayList<ArrayList<EquipItem>> getItems(){
		return mEquips;
	}
	
	
	public EquipHeader getHeaderFromViewID(int id){
		for(int i = 0 ; i<mHeader.size();i++){
			if(mHeader.get(i).getViewID() == id){
				return mHeader.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Updates every item in every list that has this type and IO address, so several matches all
	 * change.
	 */
	public void setState(float state, int type, int addr){
			for(int i = 0 ; i<mEquips.size() ; i++){
				ArrayList<EquipItem> equips = mEquips.get(i);
				for(int j = 0 ; j<equips.size();j++){
					EquipItem e = equips.get(j);
					if(e.getType() == type && e.getIOAddress() == addr){
						e.setState(state);
					}
				}
			}
	}
		/**
		 * The header argument is a view ID. Only that header's list is searched, and an unknown
		 * view ID changes nothing.
		 */
		public void setState(float state, int type, int addr, int header){
			ArrayList<EquipItem> equips = getItemsFromViewID(header);
			if(equips != null){
				for(int j = 0 ; j<equips.size();j++){
					EquipItem e = equips.get(j);
					if(e.getType() == type && e.getIOAddress() == addr){
						e.setState(state);
					}
				}
			}
		}
	
	/**
	 * Returns the stored list itself, so changes to it show up in the manager. Returns null when
	 * no header has this view ID; if several headers share it, the first one wins.
	 */
	public ArrayList<EquipItem> getItemsFromViewID(int id){
		ArrayList<EquipItem> equips = null;
		int index = -1;
		for(int i = 0 ; i<mHeader.size();i++){
			if(mHeader.get(i).getViewID() == id){
				index = i;
				break;
			}
		}
		
		if(index == -1){
			return null;
		}else{
			equips = mEquips.get(index);
		}
		return equips;
	}


	/**
	 * Unlike getItemsFromViewID, this always returns a new list, which is empty when the view ID
	 * is unknown.
	 */
	public ArrayList<EquipItem> getTankItemsWithoutHeaters(int id) {
		ArrayList<EquipItem> equips = new ArrayList<EquipItem>();
		int index = -1;
		for(int i = 0 ; i<mHeader.size();i++){
			if(mHeader.get(i).getViewID() == id){
				index = i;
				break;
			}
		}

		if(index != -1){
			for (int j = 0; j < mEquips.get(index).size(); j++) {
				// type 41 items are heaters
				if (mEquips.get(index).get(j).getType() != Equip.DEVICE_TYPE_TANK_HEATER)
				equips.add(mEquips.get(index).get(j));
			}
		}
		return equips;
	}

	/**
	 * Sorts the stored list in place by ascending order value; for equal order the higher type
	 * comes first, e.g. types 41 and 3 at order 0 give 41 then 3. An unknown ID gives a new empty
	 * list.
	 */
	public ArrayList<EquipItem> getOrderTankItemsFromViewID(int id){
		ArrayList<EquipItem> items = getItemsFromViewID(id);
		if(items == null)
			return new ArrayList<EquipItem>();
		Collections.sort(items, new Comparator<EquipItem>() {
			 public int compare(EquipItem item1, EquipItem item2) {
				if (item1.getOrder() > item2.getOrder())
					return 1; // higher order items later
				else if (item1.getOrder() == item2.getOrder() && item1.getType() < item2.getType())
					return 1; // lower type items later
				else if (item1.getOrder() == item2.getOrder() && item1.getType() == item2.getType())
					return 0;
				else
					return -1;
            }
        });
		return items;
	}
	
	/**
	 * Returns the first match in header order. Items with a null ID are skipped, and a null id
	 * matches nothing.
	 */
	public EquipItem getEquipFormID(String id){
		for(int i = 0 ; i<mEquips.size() ; i++){
			ArrayList<EquipItem> equips = mEquips.get(i);
			for(int j = 0 ; j<equips.size();j++){
				EquipItem e = equips.get(j);
				if( e.getID() != null && e.getID().equals(id)){
						return e;
					}
				}
			}
		return null;
	}
	
	/**
	 * Uses a prefix match: for example, "L" matches "L1" and "L2" but not "AL". Each match is cast
	 * to DimmerLightItem, so a matching item of another class throws ClassCastException.
	 */
	public ArrayList<DimmerLightItem> getEquipArrayFormID(String id){
		ArrayList<DimmerLightItem> equips = new ArrayList<DimmerLightItem>();
		for(int i = 0 ; i<mEquips.size() ; i++){
			ArrayList<EquipItem> items = mEquips.get(i);
			for(int j = 0 ; j<items.size();j++){
				EquipItem e = items.get(j);
				if(e.getID() != null && e.getID().indexOf(id) == 0){
						equips.add((DimmerLightItem)e);
					}
				}
			}
		return equips;
	}
	
	public EquipItem getEquip(int type, int addr){
		for(int i = 0 ; i<mEquips.size() ; i++){
			ArrayList<EquipItem> equips = mEquips.get(i);
			for(int j = 0 ; j<equips.size();j++){
				EquipItem e = equips.get(j);
				if(e.getType() == type && e.getIOAddress() == addr){
						return e;
					}
				}
			}
		return null;
	}
	
	/**
	 * Returns null when there is no light header, but an empty list when no light matches.
	 * Light-type items are cast to LightItem, and shortcut lights are left out because
	 * getLightShortCut returns them.
	 */
	public ArrayList<LightItem> getLightGroup(int nGroup){
		ArrayList<LightItem> array = new ArrayList<LightItem>();
		ArrayList<EquipItem> items = getItemsFromViewID(BaseActivity.LIGHT_VIEW);
		if(items == null)
			return null;
		for(int i = 0 ; i<items.size() ; i++){
			EquipItem item = items.get(i);
			if(item.getType() == Equip.DEVICE_TYPE_LIGHT){
					LightItem light = (LightItem)item;
					if(light.getGroup() == nGroup && !light.getShortCut()){
						array.add(light);
					}
			}
		}
		return array;
	}
	
	public LightItem getLightShortCut(int nGroup){
		ArrayList<EquipItem> items = getItemsFromViewID(BaseActivity.LIGHT_VIEW);
		if(items == null)
			return null;
		for(int i = 0 ; i<items.size() ; i++){
			EquipItem item = items.get(i);
			if(item.getType() == Equip.DEVICE_TYPE_LIGHT){
					LightItem light = (LightItem)item;
					if(light.getGroup() == nGroup && light.getShortCut()){
						return light;
					}
			}
		}
		return null;
	}
	
	
	/**
	 * Runs once per process. A later call with another activity is ignored, and the first activity
	 * stays stored.
	 */
	public void init(Activity context){
		if(mAct != null)
			return;
		
		mAct = context;
		mFloorPlan = new FloorPlanManager();
		mFloorPlan.init(mAct);
		
		
	}
	
	public String getFloorPlanGUID(){
		return mFloorPlan.getFloorPlanGUID();
	}
	
	public void saveSetting(){
		mFloorPlan.saveHeader();
		mFloorPlan.saveSetting();
	}
	
	public void loadFloorPlanFile(String name){
		mFloorPlan.loadFloorPlanFile(name);
	}
	
	public void toDefaultPlan(){
		mFloorPlan.toDefaultPlan();
	}
	
	public FloorPlanManager getFloorPlanManager(){
		return mFloorPlan;
	}


	public boolean isTankHeaterPermission() {
		return tankHeaterPermission;
	}

	public void setTankHeaterPermission(boolean tankHeaterPermission) {
		this.tankHeaterPermission = tankHeaterPermission;
	}

	/**
	 * Searches only the main view's list. A missing main header gives an empty list rather than
	 * null.
	 */
	public List<EquipItem> findAlarmEquipItems() {
		List<EquipItem> alarmItems = new ArrayList<>();
		List<EquipItem> items = getItemsFromViewID(BaseActivity.MAIN_VIEW);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				EquipItem item = items.get(i);
				// type 66 items are alarms
				if (item.getType() == Equip.DEVICE_TYPE_ALARM) {
					alarmItems.add(item);
				}
			}
		}
		return alarmItems;
	}
}
