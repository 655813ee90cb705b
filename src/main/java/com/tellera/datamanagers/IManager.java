/*
 * Contract for managers handed a Context in Initialize and ended by Destruct.
 */
package com.tellera.datamanagers;

import android.content.Context;

public interface IManager {
	public void Initialize(Context ctx);
	public void Destruct();
}
