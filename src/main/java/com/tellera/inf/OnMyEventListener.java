/*
 * Callbacks for reporting a double tap and a single tap.
 */
package com.tellera.inf;

public interface OnMyEventListener {
	public void onDoubleClick();// 双击

	public void onSingleTabClick();// 单击
}
