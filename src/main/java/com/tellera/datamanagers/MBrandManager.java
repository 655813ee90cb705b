/*
 * Fills brandArray from a JSON object whose letter keys each hold an array of brand objects.
 * Letters are visited from A to Z, trying the upper-case key first and then the lower-case one.
 * The list therefore comes out grouped by letter in alphabet order, with each item tagged with its
 * letter.
 */
package com.tellera.datamanagers;

import android.content.Context;
import android.util.Log;

import com.selvador.interfaces.BrandType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBrandManager implements IManager {

	private Context mContext;
	public static String[] alphabeta = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	public ArrayList<BrandType> brandArray=new ArrayList<BrandType>();
	@Override
	public void Initialize(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void Destruct() {

	}


	public void parseBrandList(String str) throws Exception {
		Log.e("BrandList", "str");
		// Cleared first, so an exception later on leaves only the brands parsed up to that point.
		brandArray.clear();
		JSONObject jsonObj = new JSONObject(str);
		int cnt = alphabeta.length;
		Log.e("length", "test"+cnt);
		for(int ab=0;ab<cnt;ab++){
			String al=alphabeta[ab];
			JSONArray arr=null;
			try {
				arr=jsonObj.getJSONArray(al);
			} catch (JSONException e) {}
			if(arr==null){
				try {
					arr=jsonObj.getJSONArray(al.toLowerCase());
				} catch (JSONException e) {
				}

			}
			if(arr!=null){
				int alen=arr.length();
				Log.e("alen__", "test"+alen);
				for(int i=0;i<alen;i++){
					JSONObject itemobj=(JSONObject)arr.get(i);
					BrandType sgb=new BrandType();
					sgb.firstLetter=al;
					// Field errors are swallowed; the item is still added with whatever was
					// filled.
					try{sgb.fillDataFromJSON(itemobj);}catch (Exception e) {}
					
					brandArray.add(sgb);
				}
			}

		}
		
		Log.e("length___test", "test"+brandArray.size());
	}

}
