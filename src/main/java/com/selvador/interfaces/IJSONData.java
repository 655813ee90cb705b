/*
 * Implemented by types that fill their fields from one parsed JSON object, and may throw while
 * doing so.
 */
package com.selvador.interfaces;

import org.json.JSONObject;

public interface IJSONData
{
	public void fillDataFromJSON(JSONObject jsonObj) throws Exception;
}
