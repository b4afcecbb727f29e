/*
 * Callback that receives the position of the menu entry the user picked.
 */
package com.brimevex.cmlibrary;

public interface OnMenuSelectedListener
{
	void onMenuSelected(int Position);
}
