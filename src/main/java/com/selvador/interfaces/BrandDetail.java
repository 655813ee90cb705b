/*
 * Fills a brand detail from a JSON object string. Each top-level key is matched case-insensitively
 * against known names and its value is stored as text, while the "pics" array is kept as a
 * JSONArray.
 */
package com.selvador.interfaces;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandDetail 
{
	public String logo;
	public String image;
	public String brandTitle;
	public String brandmodel;
	public String favor;
	public String price_euro;
	public String price_rmb;
	public String price_hk;
	public String price_usa;
	
	public String bigUrl;
	public String smallUrl;
	public String filebig;
	public String fileSmall;
	public boolean isHaveBImgBool;
	public boolean isHaveSImgBool;
	public JSONArray picArray = null;
	
	
	public void fillDataFromJSON(String res) throws Exception
	{

		JSONObject jsonObj = new JSONObject(res);
		int length = jsonObj.names().length();
		for (int i =0;i<length;i++) 
		{
			String key = jsonObj.names().getString(i);
			// A non-empty pics array replaces picArray, while an empty one leaves the earlier
			// value, which is null on a fresh object. A non-array value here makes the cast throw
			// ClassCastException.
			if(key.equalsIgnoreCase("pics"))
			{
				JSONArray newArray = (JSONArray)jsonObj.get(key);
				Log.e("new___json__array", "dd"+(newArray.length()!= 0));
				if(newArray != null && newArray.length() != 0)
				{
					this.picArray = newArray;
				}
				Log.e("endend___json__array", "dd"+newArray.length());
				
			}
			else
			{
				Object nvalue = jsonObj.get(key);
				// Values of any JSON type are stored via toString, so a numeric price 1200 becomes
				// "1200". The JSON key price_eur fills price_euro, and unknown keys are ignored.
				if(key.equalsIgnoreCase("brand_logo"))
				{
					this.logo = nvalue.toString();
				}
				if(key.equalsIgnoreCase("image"))
				{
					this.image = nvalue.toString();
				}
				if(key.equalsIgnoreCase("price_hk"))
				{
					this.price_hk = nvalue.toString();
				}
				if(key.equalsIgnoreCase("price_rmb"))
				{
					this.price_rmb = nvalue.toString();
				}
				if(key.equalsIgnoreCase("price_usa"))
				{
					this.price_usa = nvalue.toString();
				}
				if(key.equalsIgnoreCase("title"))
				{
					this.brandTitle = nvalue.toString();
				}
				if(key.equalsIgnoreCase("model"))
				{
					this.brandmodel = nvalue.toString();
				}
				if(key.equalsIgnoreCase("favor"))
				{
					this.favor = nvalue.toString();
				}
				if(key.equalsIgnoreCase("price_eur"))
				{
					this.price_euro = nvalue.toString();
				}
			}
		}
		
	}
}
