/*
 * Contract for a scroll view that reports scrolling to one listener and can scroll with or without
 * animation.
 */
package com.alsator.p628.view.controls;

public interface IObservableScrollView
{
	// =============================================================
	// public methods

	public void setListener(IObservableScrollViewListener listener);
	public void scrollTo(int x, int y, boolean animated);

}
