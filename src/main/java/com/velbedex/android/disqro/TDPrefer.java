/*
 * Wraps the app's default SharedPreferences with typed getters and setters for display options,
 * the first-boot flag, the mode, the notification id and the numbered my-list slots. Each setter
 * commits synchronously before returning.
 */
package com.velbedex.android.disqro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class TDPrefer{
	private final SharedPreferences sharedPref;
	
	TDPrefer(Context context){
		sharedPref=PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public boolean needCname(){
		return sharedPref.getBoolean("prefer_company", true);
	}
	
	public boolean getFirstboot(){
		return sharedPref.getBoolean("first_booting", true);
	}
	
	public void setFirstboot(boolean flag){
		final SharedPreferences.Editor ed=sharedPref.edit();
		ed.putBoolean("first_booting", flag);
		ed.commit();
	}
	
	public int getCurrentMode(){
		return sharedPref.getInt("current_mode", 0);
	}
	
	public void setCurrentMode(int mode_){
		final SharedPreferences.Editor ed=sharedPref.edit();
		ed.putInt("current_mode", mode_);
		ed.commit();
	}
	
	public int getTimer(){
		// The timer and theme preferences are stored as strings, so they are parsed to int here,
		// with "0" as the default when nothing is stored.
		return Integer.parseInt(sharedPref.getString("prefer_timer", "0"));
	}

	public boolean noneedETF(){
		return sharedPref.getBoolean("prefer_etf", true);
	}
	
	/**
	 * Slot keys are this prefix followed by the index, "listcode0" to "listcode49" with MAX_LIST
	 * at 50; -1 marks an empty slot.
	 */
	private final static String STORE_LIST="listcode";
	
	public void clearMylists(){
		final SharedPreferences.Editor ed=sharedPref.edit();
		for(int i=0;i<TDMylists.MAX_LIST;i++){
			ed.putInt(STORE_LIST+i, -1);
		}
		ed.commit();
	}
	
	public int getMylists(int i){
		return sharedPref.getInt(STORE_LIST+i, -1);
	}
	
	public void setMylists(int i,int code){
		final SharedPreferences.Editor ed=sharedPref.edit();
		ed.putInt(STORE_LIST+i, code);
		ed.commit();
	}
	
	/**
	 * Writes alist into the first slots in order and -1 into each slot after it, up to maxlist. A
	 * list of 3 codes with maxlist 50 leaves slots 3 to 49 empty, and entries beyond maxlist are
	 * not stored.
	 */
	public void saveMylists(final ArrayList<Integer> alist,int maxlist){
		final SharedPreferences.Editor ed=sharedPref.edit();
		for(int i=0;i<maxlist;i++){
			int code=-1;
			if(i<alist.size()){
				code=alist.get(i);
			}
			ed.putInt(STORE_LIST+i, code);
		}
		ed.commit();
	}

	private final static String STORE_NOTIFICATION_ID="notif_curr_id";
	
	public int getCurrentNotificationID(){
		return sharedPref.getInt(STORE_NOTIFICATION_ID, 0);
	}
	
	public void setCurrentNotificationID(int id){
		final SharedPreferences.Editor ed=sharedPref.edit();
		ed.putInt(STORE_NOTIFICATION_ID, id);
		ed.commit();
	}
	
	public boolean isVibration(){
		return sharedPref.getBoolean("prefer_vib", true);
	}
	
	public int getTheme(){
		int theme=android.R.style.Theme;
		// Values 0 to 3 select a platform or app theme; any other number keeps the platform
		// default theme.
		switch(Integer.parseInt(sharedPref.getString("prefer_theme", "0"))){
			case 0:
				theme=android.R.style.Theme;
				break;
			case 1:
				theme=android.R.style.Theme_Light;
				break;
			case 2:
				theme=R.style.Theme_disqro_dark;
				break;
			case 3:
				theme=R.style.Theme_disqro_green;
				break;
			default:
				break;
		}
		return theme;
	}
}
