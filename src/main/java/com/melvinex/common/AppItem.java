/*
 * Holds one configurable entry: its name, info, icon and type strings, two parallel lists of
 * option app names and packages, and the index of the chosen option. The lists stay aligned only
 * if addAppName and addPackage are called in pairs. getOptionSize counts app names alone.
 * mSelected of -1 means no option is chosen.
 */
package com.melvinex.common;

import java.util.ArrayList;

public class AppItem
{
	private String mstrName;
	private String mstrIcon;
	private String mstrInfo;
	private String mstrType;

	private ArrayList<String> maryApp;
	private ArrayList<String> maryPackage;
	private int  mSelected;
	
	public AppItem(String strName, String strInfo, String strIcon, String strType)
	{
		mstrName = strName;
		mstrInfo = strInfo;
		mstrIcon = strIcon;
		mstrType = strType;
		maryApp   = new ArrayList<String>();
		maryPackage = new ArrayList<String>();
		mSelected = -1;
	}

	public String getName(){
		return mstrName;
	}
	
	public String getIcon(){
		return mstrIcon;
	}

	public String getInfo(){
		return mstrInfo;
	}

	public String getType(){
		return mstrType;
	}

	public void addAppName(String strName){
		maryApp.add(strName);
	}
	
	public void addPackage(String strPackage){
		maryPackage.add(strPackage);
	}

	public String getAppName(int index){
		return maryApp.get(index);
	}

	public void setSelected(int iSelected){
		mSelected = iSelected;
	}
	
	public int getSelected(){
		return mSelected;
	}

	public String getPackage(int index){
		return maryPackage.get(index);
	}

	public int getOptionSize(){
		return maryApp.size();
	}

	/**
	 * Returns the list field itself, so changes made by the caller alter this item.
	 */
	public ArrayList<String> getPackage(){
		return maryPackage;
	}
}
