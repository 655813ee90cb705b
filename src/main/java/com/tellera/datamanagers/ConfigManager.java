/*
 * Typed read and write access to one named SharedPreferences file in private mode. Each call
 * fetches the preferences again from the stored context. Every setter commits synchronously, so
 * the value is written before the setter returns.
 */
package com.tellera.datamanagers;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager {

	private Context mCtx;
	private String prefName;
	
	public ConfigManager(Context ctx, String pName) {
		// Checked only when assertions are enabled; otherwise a null context fails at the first
		// get or set.
		assert (ctx != null);
		prefName = pName;
		mCtx = ctx;
	}
	
	public void setFieldValue(String fieldname, boolean bval) {
		SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		sp.edit().putBoolean(fieldname, bval).commit();
	}
	
	public boolean getBoolean(String fieldname, boolean def) {
		SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.getBoolean(fieldname, def);
	}
	
	public void setFieldValue(String fieldname, String sval) {
		SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		sp.edit().putString(fieldname, sval).commit();
	}
	
	public String getString(String fieldname, String def) {
		SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.getString(fieldname, def);
	}
	
	public void setFieldValue(String fieldname, long lval) {
		SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		sp.edit().putLong(fieldname, lval).commit();
	}
	
	public long getLong(String fieldname, long def) {
		SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.getLong(fieldname, def);
	}
	
	public void setFieldValue(String fieldname, double dval) {
		SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// Doubles are narrowed to float and must be read back with getFloat; for example 0.1 comes
		// back as 0.1f, about 0.1000000015 when widened.
		sp.edit().putFloat(fieldname, (float)dval).commit();
	}
	
	public float getFloat(String fieldname, float def) {
		SharedPreferences sp = mCtx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.getFloat(fieldname, def);
	}
}
