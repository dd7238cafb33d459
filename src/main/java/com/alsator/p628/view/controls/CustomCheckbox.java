/*
 * A checkbox-like row with a check image followed by a text label. The checked flag picks which of
 * two shared images the ImageView shows. setTitle grows the row's height to fit the wrapped label.
 * Both images are static: the first instance loads them and every later instance reuses them, and
 * the image slot is sized to the unchecked bitmap. The custom context integer is only stored and
 * returned, so callers can use it to tag a box.
 */
package com.alsator.p628.view.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.view.styles.Styles;

public class CustomCheckbox extends LinearLayout
{
	private ImageView _imageView;
	private TextView _textView;
	private boolean _isChecked;
	
	/**
	 * Shared by all instances and loaded only while _defaultStateImage is null, through the first
	 * instance's context.
	 */
	private static BitmapDrawable _defaultStateImage;
	private static BitmapDrawable _checkedStateImage;
	
	private int _customContext;
	
	public CustomCheckbox(Context context)
	{
		super(context);
		
		// load images
		if (_defaultStateImage == null)
		{
			_defaultStateImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_select_inactive);
			_checkedStateImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_select_active);
		}
		
		// load view
		loadView();
		
		// update state
		updateState();
	}
	
	// =============================================================
	// private methods
	
	private void updateState()
	{
		// update image view
		_imageView.setImageDrawable(_isChecked ? _checkedStateImage : _defaultStateImage);
	}
	
	// =============================================================
	// loadView
	
	private void loadView()
	{
		// set layout
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		// set layout params
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		
		// The image slot takes the unchecked bitmap's pixel size, so the checked image is drawn in
		// the same box.
		LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(_defaultStateImage.getBitmap().getWidth(), _defaultStateImage.getBitmap().getHeight());
		
		// create image view
		_imageView = new ImageView(getContext());
		this.addView(_imageView, imageViewLayoutParams);
		
		// create text view
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.leftMargin = Styles.marginDefaultHalf();
		
		_textView = new TextView(getContext());
		_textView.setTextColor(Styles.colorGrayLight());
		_textView.setTypeface(Styles.fontRegular());
		_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
		this.addView(_textView, textViewLayoutParams);
	}
	
	// =============================================================
	// public access
	
	public boolean getIsChecked()
	{
		return _isChecked;
	}
	
	public void setIsChecked(boolean value)
	{
		// Setting the current value again skips the redraw.
		if (value != _isChecked)
		{
			_isChecked = value;
			
			updateState();
		}
	}
	
	public String getTitle()
	{
		return _textView.getText().toString();
	}
	
	public void setTitle(String title)
	{
		// The label is measured at an exact width of screen width minus the image width minus
		// three default margins, with unlimited height, to get its wrapped height. For example,
		// screen 1080, image 60 and margin 20 give a width of 960.
		_textView.setText(title);
		
		// remeasure text view to calculate its height
		_textView.measure(MeasureSpec.makeMeasureSpec(Styles.screenWidth() - _defaultStateImage.getBitmap().getWidth() - Styles.marginDefault() * (3), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		// remeasure view
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)this.getLayoutParams();
		
		// The row is never shorter than itemHeightDefault, and a taller label gets one default
		// margin above and one below. For example, with item height 100 and margin 20, a label of
		// 130 gives 170 and a label of 80 gives 100.
		if (_textView.getMeasuredHeight() > Styles.itemHeightDefault())
			layoutParams.height = _textView.getMeasuredHeight() + Styles.marginDefault() * 2;
		else
			layoutParams.height = Styles.itemHeightDefault();
		
		// Setting the params again makes the view lay out with the new height. The cast above
		// relies on the LinearLayout.LayoutParams that loadView set still being in place.
		this.setLayoutParams(layoutParams);
	}
	
	public int getCustomContext()
	{
		return _customContext;
	}
	
	public void setCustomContext(int value)
	{
		_customContext = value;
	}
	
}
