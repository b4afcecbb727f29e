/*
 * Callback pair, called once when a menu opens and once when it closes.
 */
package com.brimevex.cmlibrary;

public interface OnMenuStatusChangeListener
{
	void onMenuOpened();

	void onMenuClosed();
}
