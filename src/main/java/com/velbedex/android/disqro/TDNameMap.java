/*
 * Looks up company names by numeric code in a static map that TDCompanyDB fills once, on the first
 * construction; unknown codes give null.
 */
package com.velbedex.android.disqro;

import android.content.Context;

import java.util.Map;

public class TDNameMap{

	private static Map<Integer, String> namemap;

	TDNameMap(Context c){
		final TDCompanyDB tdname=new TDCompanyDB(c);
		if(namemap==null){
			namemap=tdname.getNameMap();
		}
	}
	
	public String getName(int code){
		return namemap.get(code);
	}
		
}
