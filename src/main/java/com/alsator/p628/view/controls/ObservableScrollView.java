/*
 * A ScrollView that reports each change of scroll offset to its listener and finds the end of a
 * scroll by polling. Each change records the current time, and a runnable on a Handler checks
 * about every 100 ms whether more than 250 ms have passed without a change. When that happens it
 * enables the view again, reports scrollEnded with the animated flag and drops the handler, so the
 * next scroll starts a new poll chain. An animated scrollTo disables the view until that end is
 * reported.
 */
package com.alsator.p628.view.controls;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView implements IObservableScrollView
{
	// =============================================================
	// fields

	private IObservableScrollViewListener _listener;
	private Handler _timerHandler;
	private long _lastScrollTimestamp;
	private IObservableScrollView _scrollView;
	private boolean _animated;

	// =============================================================
	// constructors

	public ObservableScrollView(Context context)
	{
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	// =============================================================
	// private fields
	
	private Runnable _timerTask = new Runnable()
	{
		@Override
		public void run()
		{
			// For example, with the last change at t=1000, a check at 1200 reschedules and a check
			// at 1300 sees 300 > 250 and ends the scroll.
			if (System.currentTimeMillis() - _lastScrollTimestamp > 250)
			{
				((View)_scrollView).setEnabled(true);
				
				if (_listener != null)
					_listener.scrollEnded(_scrollView, _animated);
					
				_animated = false;
				// Clearing the handler lets the next onScrollChanged or animated scrollTo start a
				// new chain; while it is set, no second chain is started.
				_timerHandler = null;
			}
			else
				_timerHandler.postAtTime(this, SystemClock.uptimeMillis() + 100);
		}
	};

	// =============================================================
	// IObservableScrollView

	@Override
	public void setListener(IObservableScrollViewListener listener)
	{
		_listener = listener;
	}

	@Override
	public void scrollTo(int x, int y, boolean animated)
	{
		// The flag is read only when the poll chain ends, so the latest scrollTo call decides what
		// scrollEnded reports.
		_animated = animated;
		
		if (animated)
		{
			this.setEnabled(false);			
			smoothScrollTo(x, y);
			// A smooth scroll that moves nothing fires no onScrollChanged, so the poll chain
			// starts here as well; a scroll that moves keeps it going through onScrollChanged.
			if (_timerHandler == null)
			{
				_lastScrollTimestamp = System.currentTimeMillis();
				_scrollView = this;
				_timerHandler = new Handler();
				_timerHandler.postDelayed(_timerTask, 100l);
			}
		}
		else
			scrollTo(x, y);
	}	

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		super.onScrollChanged(x, y, oldx, oldy);

		_lastScrollTimestamp = System.currentTimeMillis();

		if (_listener != null)
			_listener.scrollChanged(this, x, y);					

		// Only the first change of a scroll starts polling; later changes only move the timestamp
		// forward.
		if (_timerHandler == null)
		{
			_scrollView = this;
			_timerHandler = new Handler();
			_timerHandler.removeCallbacks(_timerTask);			
			
			_timerHandler.postDelayed(_timerTask, 100l);
		}
	}
}
