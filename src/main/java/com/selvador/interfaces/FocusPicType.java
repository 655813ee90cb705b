/*
 * One focus picture entry filled from a JSON object; the parsing does not touch imgDrawable, which
 * starts null.
 */
package com.selvador.interfaces;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

public class FocusPicType
{
	public String title;
	public String description;
	public String url;
	public String ad;
	public String img;
	public String idPic;
	
	public Drawable imgDrawable = null;
	
	
	/**
	 * Matches keys case-insensitively and stores each value via toString; the JSON "id" key goes
	 * to idPic, and other keys are ignored.
	 */
	public void fillDataFromJSON(JSONObject jsonObj) throws Exception
	{
		int length = jsonObj.names().length();
		for (int i =0;i<length;i++) 
		{
			String key = jsonObj.names().getString(i);
			Object value = jsonObj.get(key);
			
				
				if(key.equalsIgnoreCase("id"))
				{
					this.idPic = value.toString();
				}
				if(key.equalsIgnoreCase("title"))
				{
					this.title = value.toString();
				}
				if(key.equalsIgnoreCase("description"))
				{
					this.description = value.toString();
				}
				if(key.equalsIgnoreCase("ad"))
				{
					this.ad = value.toString();
				}
				if(key.equalsIgnoreCase("url"))
				{
					this.url = value.toString();
				}
				if(key.equalsIgnoreCase("img"))
				{
					this.img = value.toString();
				}
		}
	}

	
}
