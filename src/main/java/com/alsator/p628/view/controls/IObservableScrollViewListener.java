/*
 * Callbacks from an IObservableScrollView for each change of scroll position and for the end of a
 * scroll, with whether that scroll was animated.
 */
package com.alsator.p628.view.controls;

public interface IObservableScrollViewListener
{
	// =============================================================
	// public methods

	public void scrollChanged(IObservableScrollView scrollView, int x, int y);
	public void scrollEnded(IObservableScrollView scrollView, boolean animated);
}
