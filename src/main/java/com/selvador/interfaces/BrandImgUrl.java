/*
 * Copies the "small" and "big" URLs from a JSON object; optString yields an empty string for a
 * missing key.
 */
package com.selvador.interfaces;

import org.json.JSONObject;

public class BrandImgUrl  
{
	public String smallUrl;
	public String bigUrl;
	
	
	public void fillDataFromJSON(JSONObject jsonObj)
	{
		this.smallUrl = jsonObj.optString("small");
		this.bigUrl   = jsonObj.optString("big");
		
	}
}
