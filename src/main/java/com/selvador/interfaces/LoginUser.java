/*
 * Account data object whose fields all start as empty strings, so an unfilled field reads as ""
 * rather than null. Both fill methods copy the same twelve profile fields from a login reply or a
 * register reply, the same set that DataSingleton persists. The other fields are left unchanged by
 * both.
 */
package com.selvador.interfaces;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginUser 
{

		public String code = "";
		public String userid = "";
		public String userkey = "";
		public String username = "";
		public String password = "";
		public String strType = "";
		public String otherId = "";
		public String accessToken = "";
		public String errorStr = "";
		
		public String nickname 	= "";
		public String sex 		= "";
		public String city 		= "";
		public String province 	= "";
		public String avatar 	= "";
		public String attention = "";
		public String fans      = "";
		public String praise    = "";
		public String love      = "";
		public String watchComment = "";
		public String birthday  = "";
		public String email     = "";
		public String relation  = "";
		public String br_secret_type = "";
		
		public boolean isSucLogin = false;
		
		/**
		 * Expects a JSON array and copies fields only when it holds exactly one object, so an
		 * empty array or one with two entries leaves the object as it was. A non-object element at
		 * index 0 makes getJSONObject throw.
		 */
		public void fillDataFromJSON(String jsonStr) throws Exception
		{
			Log.e("dfd", "fdfd");
			JSONArray jsonObj = new JSONArray(jsonStr);
			
			int length = jsonObj.length();
			Log.e("length_", "____"+length);
			if(length == 1)
			{
				JSONObject keyvalue = jsonObj.getJSONObject(0);
				this.code = keyvalue.optString("code");
				this.username = keyvalue.optString("username");
				this.userid   = keyvalue.optString("userid");
				this.province = keyvalue.optString("province");
				this.city      = keyvalue.optString("city");
				this.nickname  = keyvalue.optString("nickname");
				this.sex      = keyvalue.optString("sex");
				this.avatar    = keyvalue.optString("avatar");
				this.userkey   = keyvalue.optString("userkey");
				this.email = keyvalue.optString("email");
				this.birthday = keyvalue.optString("birthday");
				this.br_secret_type = keyvalue.optString("br_secret_type");
				
			}
			
		}

		/**
		 * Takes a bare JSON object instead of a one-element array; optString puts an empty string
		 * in any field whose key is missing.
		 */
		public void fillDataFromJSONForRegister(String res) throws Exception {
			JSONObject keyvalue = new JSONObject(res);
				
				this.code = keyvalue.optString("code");
				this.username = keyvalue.optString("username");
				this.userid   = keyvalue.optString("userid");
				this.province = keyvalue.optString("province");
				this.city      = keyvalue.optString("city");
				this.nickname  = keyvalue.optString("nickname");
				this.sex      = keyvalue.optString("sex");
				this.avatar    = keyvalue.optString("avatar");
				this.userkey   = keyvalue.optString("userkey");
				this.email = keyvalue.optString("email");
				this.birthday = keyvalue.optString("birthday");
				this.br_secret_type = keyvalue.optString("br_secret_type");
			
		}
}
