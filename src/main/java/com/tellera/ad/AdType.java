/*
 * Turns a JSON string of ad settings into a fresh AdType held in the adType field; the object
 * parserNode is called on only holds that result, and its own fields stay at their defaults. Each
 * top-level key is matched case-insensitively and its value is copied as text into the matching
 * field. Unknown keys are ignored, and a missing key leaves its field null or false.
 */
package com.tellera.ad;

import android.util.Log;

import org.json.JSONObject;

public class AdType {
	public String adTypeStr;
	public AdType adType;
	public boolean isShowAd = false;
	public String adId;
	public String webUrl;
	public String sJumpFromWeb;
	public String clickUrl;
	public String trackUrl;
	public String mediaUrl;
	public String materielUrl;

	public boolean isShowWebBool = false;
	public boolean isShowMediaBool = false;

	/**
	 * A null result does nothing and leaves any earlier adType in place; malformed JSON throws
	 * JSONException to the caller.
	 */
	public void parserNode(String result) throws Exception {
		if (result != null) {
			adType = new AdType();
			JSONObject jsonObj = new JSONObject(result);
			// 获取JSONObject中的所有键值

			int length = jsonObj.names().length();
			for (int i = 0; i < length; i++) {
				String key = jsonObj.names().getString(i); // 获取键
				Object value = jsonObj.get(key);// 获取值
				if (key.equalsIgnoreCase("show")) {
					// show is true only when its text is "1", so the number 1 and the string "1"
					// both count.
					if (value.toString().equalsIgnoreCase("1")) {
						adType.isShowAd = true;
					} else {
						adType.isShowAd = false;
					}
					Log.e("tt", "key" + key + "value:" + value.toString());
				}
				if (key.equalsIgnoreCase("mediaWebUrl")) {
					adType.webUrl = value.toString();
					Log.e("tt", "key" + key + "value:" + value.toString());
				}
				if (key.equalsIgnoreCase("mediaUrl")) {
					adType.mediaUrl = value.toString();
					Log.e("tt", "key" + key + "value:" + value.toString());
				}
				if (key.equalsIgnoreCase("time")) {
					adType.sJumpFromWeb = value.toString();
					Log.e("tt", "key" + key + "value:" + value.toString());
				}
				if (key.equalsIgnoreCase("clickUrl")) {
					adType.clickUrl = value.toString();
					Log.e("tt", "key" + key + "value:" + value.toString());
				}
				if (key.equalsIgnoreCase("trackUrl")) {
					adType.trackUrl = value.toString();
					Log.e("tt", "key" + key + "value:" + value.toString());
				}
				if (key.equalsIgnoreCase("materielUrl")) {
					adType.materielUrl = value.toString();
					Log.e("tt", "key" + key + "value:" + value.toString());
				}
				if (key.equalsIgnoreCase("type")) {
					// Compares the raw object rather than its text, so only a JSON string "1"
					// selects media; the two flags are always set opposite.
					if (value.equals("1")) {
						adType.isShowMediaBool = true;
						adType.isShowWebBool = false;
					} else {
						adType.isShowWebBool = true;
						adType.isShowMediaBool = false;
					}
					adType.adTypeStr = value.toString();
				}

			}
		}

	}

}
