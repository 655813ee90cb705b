package com.android.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the parameters of a link that a page asks the app to follow.
 */
public class ParserPagramsForWebUrl
{
	public JSONObject jsonObject = new JSONObject();

	/**
	 * Puts each name=value of the url's query into jsonObject as it stands, undecoded; a url with
	 * no query leaves it empty.
	 */
	public void parserPagrms(String url) throws JSONException
	{
		int start = url.indexOf('?');
		if (start < 0)
			return;
		for (String pagram : url.substring(start + 1).split("&"))
		{
			int eq = pagram.indexOf('=');
			if (eq > 0)
				jsonObject.put(pagram.substring(0, eq), pagram.substring(eq + 1));
		}
	}
}
