/*
 * Keeps a user list of at most MAX_LIST company codes in TDPrefer slots 0 to MAX_LIST-1, filled
 * from slot 0, with the first value below 1 ending the list. Add, remove, exists and count read
 * the stored slots directly. isListin instead checks the static sorted snapshot cur, which the
 * constructor, addListShared and removeListShared refresh.
 */
package com.velbedex.android.disqro;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class TDMylists{
	public static final int MAX_LIST=50;

	/**
	 * Static, so it is shared by every instance and replaced whenever any instance changes the
	 * list.
	 */
	private static int[] cur;
	private final TDPrefer tdpre;
	private final TDNameMap tdname;

	TDMylists(Context c){
		tdpre=new TDPrefer(c);
		tdname=new TDNameMap(c);
		cur=getListShared();
	}
	
	/**
	 * Returns true when the code is already stored or was written to the first free slot, and
	 * false only when all MAX_LIST slots are taken.
	 */
	public boolean addListShared(int lcode){
		int i;
		for(i=0;i<MAX_LIST;i++){
			int code=tdpre.getMylists(i);
			if(code<1){
				break;
			}
			if(code==lcode){
				return true;
			}
		}
		if(MAX_LIST<=i){
			return false;
		}
		tdpre.setMylists(i,lcode);
		cur=getListShared();
		return true;
	}

	public void removeListShared(int lcode){
		final ArrayList<Integer> alist=new ArrayList<Integer>();
		int i;
		for(i=0;i<MAX_LIST;i++){
			int code=tdpre.getMylists(i);
			if(code<1){
				break;
			}
			if(code!=lcode){
				alist.add(code);
			}
		}
		// Writing the kept codes back closes the gap left by the removed code and clears the slots
		// after them.
		tdpre.saveMylists(alist, MAX_LIST);
		cur=getListShared();
	}
	
	public boolean existListShared(int lcode){
		boolean bret=false;
		for(int i=0;i<MAX_LIST;i++){
			int code=tdpre.getMylists(i);
			if(code<1){
				break;
			}
			if(code==lcode){
				bret=true;
				break;
			}
		}
		return bret;
	}
	
	public int countLimitShared(){
		int i=0;
		for(i=0;i<MAX_LIST;i++){
			int code=tdpre.getMylists(i);
			if(code<1){
				break;
			}
		}
		return i;
	}
	
	public boolean limitListShared(){
		return (countLimitShared()<MAX_LIST)?true:false;
	}
	
	public int[] getListShared(){
		final ArrayList<Integer> alist=new ArrayList<Integer>();
		int i;
		for(i=0;i<MAX_LIST;i++){
			int code=tdpre.getMylists(i);
			if(code<1){
				break;
			}
			alist.add(code);
		}
		// The result is sorted ascending, not in the order the codes were added.
		Integer [] ar=alist.toArray(new Integer[0]);
		Arrays.sort(ar);
		int[] arint=new int[ar.length];
		for(i=0;i<ar.length;i++){
			arint[i]=ar[i];
		}
		return arint;
	}
	
	public String[] getListStock(final int[] icodes){
		String[] istring=new String[icodes.length];
		for(int i=0;i<icodes.length;i++){
			String str=tdname.getName(icodes[i]);
			if(null==str){
				// Codes missing from TDNameMap still get an entry, so there is one string per
				// input code.
				str="unknown code";
			}
			istring[i]=icodes[i]+" "+str;
		}
		return istring;
	}
	
	public boolean isListin(int icode){
		if(cur==null||cur.length<1){
			return false;
		}
		final int len=cur.length;
		for(int i=0;i<len;i++){
			if(cur[i]==icode){
				return true;
			}
		}
		return false;
	}

}
