/*
 * A brand list entry: fillDataFromJSON copies the id, names and logo URL from a JSON object.
 * getView inflates a row showing both names and either the loaded icon or a placeholder logo.
 */
package com.selvador.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellera.inf.R;

import org.json.JSONObject;

public class BrandType implements IJSONData,IElement 
{
	
	public String img = null;  //品牌logo小图url
	public String name = null;  //品牌中文
	public String ename = null;  //品牌英文
	public String brandid = null; //品牌id
	public String firstLetter = null;
	
	public Drawable mIcon = null;  //加载的图片
	
	
	/**
	 * Keys match case-insensitively and values are stored via toString; fields whose keys are
	 * absent keep their prior values, which are null on a new object.
	 */
	@Override
	public void fillDataFromJSON(JSONObject jsonObj) throws Exception
	{
		int length = jsonObj.names().length();
		for (int i =0;i<length;i++) 
		{
			String key = jsonObj.names().getString(i);
			Object value = jsonObj.get(key);
			
				if(key.equalsIgnoreCase("ename"))
				{
					this.ename = value.toString();
				}
				if(key.equalsIgnoreCase("img"))
				{
					this.img = value.toString();
				}
				if(key.equalsIgnoreCase("name"))
				{
					this.name = value.toString();
				}
				if(key.equalsIgnoreCase("brandid"))
				{
					this.brandid = value.toString();
				}
		}
	}
	
	/**
	 * Inflates a new row on every call without a parent; the click listener is attached only when
	 * it is non-null.
	 */
	@Override
	public View getView(Context context, View.OnClickListener clickListener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.adapter_image_tv, null);
				
		TextView tv_enameTextView = (TextView)view.findViewById(R.id.tv_ename);
		TextView tv_nameTextView  = (TextView)view.findViewById(R.id.tv_name);
		// An English name of a single space falls back to the Chinese name: with ename " " and
		// name N, both text views show N.
		if(ename.equalsIgnoreCase(" ") == false)
		{
			tv_enameTextView.setText(this.ename);
		}
		else
		{
			tv_enameTextView.setText(this.name);
		}
		tv_nameTextView.setText(this.name);
		ImageView iv_brandImageView = (ImageView)view.findViewById(R.id.iv_brand);
		if(mIcon!= null)
		{
			iv_brandImageView.setImageDrawable(mIcon);
		}
		else
		{
			iv_brandImageView.setImageResource(R.drawable.logo_bg);
		}
		if (clickListener != null)
			view.setOnClickListener(clickListener);
		return view;
	}

}
