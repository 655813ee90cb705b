/*
 * Wraps a brand list JSON object for the IJSONData interface; parseAttentionData only checks that
 * its text parses as a JSON object, and throws otherwise.
 */
package com.data.element;

import com.selvador.interfaces.IJSONData;

import org.json.JSONObject;

public class BrandListData implements IJSONData
{
    public JSONObject brandListObject;
    
    
	@Override
	public void fillDataFromJSON(JSONObject jsonObj) throws Exception
	{
		 
	}
	
	public void parseAttentionData(String ATN) throws Exception
	{
		JSONObject jsonObject = new JSONObject(ATN);
		
		int pCount = jsonObject.length();
		for (int i = 0; i < pCount; ++i)
		{
		}
		
	}
}
