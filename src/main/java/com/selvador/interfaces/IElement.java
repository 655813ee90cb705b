/*
 * Implemented by items that build their own View from a context and a click listener.
 */
package com.selvador.interfaces;

import android.content.Context;
import android.view.View;

public interface IElement
{
	public View getView(Context context, View.OnClickListener clickListener);
}
