/*
 * A horizontal row showing a user's photo, name and high-score points, which an owner can make
 * tappable through a listener. show starts the photo view, subscribes to the user's property
 * changes and fills the labels; hide unsubscribes and blanks the photo. Changes to Name or Points
 * refresh the labels and the clickable state, and setListener does the same at once. The
 * placeholder bitmap is static and loaded once, by the first instance built with a user.
 */
package com.alsator.p628.view.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerUser;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class UserView extends LinearLayout implements View.OnClickListener, PropertyChangeListener
{
	// =============================================================
	// private fields
	
	private ContainerUser _user;
	private TextView _nameLabel;
	private TextView _pointslabel;
	private IUserViewListener _listener;
	private UserPhotoView _photoView;
	
	private static Bitmap _placeHolderImage;
	private static Bitmap _overlayImage;
	
	// =============================================================
	// constructors
	
	public UserView(Context context)
	{
		// Leaves the user, labels and photo view unset; only the two-argument constructor builds
		// the view.
		super(context);
	}

	public UserView(Context context, ContainerUser user)
	{
		// call base constructor
		this(context);
		
		// store user
		_user = user;
		
		// load image
		if (_placeHolderImage == null)
			_placeHolderImage = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_person)).getBitmap();
		
		// load view
		loadView();
		
		// hide
		hide();
	}
	
	// =============================================================
	// private methods
	
	private void updateState()
	{
		// The view is clickable only when a listener exists and allows touch. This is asked again
		// on every state update, so the answer is refreshed by Name and Points changes and by
		// setListener.
		setClickable(_listener != null && _listener.userViewTouchEnabled(this));
		
		_nameLabel.setText(_user.getName());
		// Points are put into the UserHightscore string resource through String.format, so that
		// resource needs one placeholder that fits the points value.
		_pointslabel.setText(String.format(getContext().getString(R.string.UserHightscore), _user.getPoints()));
	}
	
	// =============================================================
	// public methods
	
	@Override
	public void onClick(View button)
	{
		// call listener
		if (button == this && _listener != null)
			_listener.userViewTouched(this);
	}
	
	public void show()
	{
		// notify photo view
		_photoView.show();
		
		// add listener
		_user.addPropertyChangeListener(this);
		
		// update state
		updateState();
	}
	
	/**
	 * Undoes show in reverse order: unsubscribe first, then blank the photo.
	 */
	public void hide()
	{
		// remove listener
		_user.removePropertyChangeListener(this);
		
		// notify photo view
		_photoView.hide();
	}
	
	// =============================================================
	// loadView
	
	private void loadView()
	{
		// set layout
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// setOnClickListener also makes the view clickable, so it stays clickable until
		// updateState first runs.
		this.setOnClickListener(this);
		
		// add photo view into layout
		_photoView = new UserPhotoView(getContext(), _user, _placeHolderImage, _overlayImage);
		addView(_photoView);
		
		// create layout params for item labels
		LinearLayout.LayoutParams labelsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelsLayoutParams.leftMargin = Styles.marginSmall();
		
		// create view with name and points labels
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		addView(view, labelsLayoutParams);
	
		// create name label
		_nameLabel = new TextView(getContext());
		_nameLabel.setId(Styles.getUniqueId());
		_nameLabel.setTextColor(Styles.colorGrayDark());
		_nameLabel.setMaxLines(1);
		_nameLabel.setTypeface(Styles.fontRegular());
		_nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
		view.addView(_nameLabel);
		
		// create points label
		_pointslabel = new TextView(getContext());
		_pointslabel.setTextColor(Styles.colorGrayDark());
		_pointslabel.setMaxLines(1);
		_pointslabel.setTypeface(Styles.fontLight());
		_pointslabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
		view.addView(_pointslabel);
	}
	
	// =============================================================
	// PropertyChangeListener

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Only Name and Points trigger a refresh; the photo view listens for Name changes on its
		// own.
		if (event.getSource() == _user && (event.getPropertyName().equals("Name") || event.getPropertyName().equals("Points")))
			updateState();
	}
	
	// =============================================================
	// public access
	
	public interface IUserViewListener
	{
		public void userViewTouched(UserView userView);
		public boolean userViewTouchEnabled(UserView userView);
	}
	
	public IUserViewListener getListener()
	{
		return _listener;
	}
	
	public void setListener(IUserViewListener listener)
	{
		_listener = listener;
		
		// Applies the new listener's touch decision and refreshes the labels at once.
		updateState();
	}
}
