package com.selvador.interfaces;

import java.util.ArrayList;

import org.json.JSONArray;

public class BrandDetailList
{
	public ArrayList<BrandImgUrl> brandArray = new ArrayList<BrandImgUrl>();

	/**
	 * Parses the product images answer, an array of {small, big}, one BrandImgUrl each.
	 */
	public void fillDataFromJSON(String str) throws Exception
	{
		JSONArray jsonArray = new JSONArray(str);
		for (int i = 0; i < jsonArray.length(); i++)
		{
			BrandImgUrl img = new BrandImgUrl();
			img.fillDataFromJSON(jsonArray.getJSONObject(i));
			brandArray.add(img);
		}
	}
}
