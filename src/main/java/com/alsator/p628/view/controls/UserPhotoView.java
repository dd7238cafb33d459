/*
 * Shows a user's picture with an overlay image stacked above it, in a frame sized to the overlay
 * or, without one, to the placeholder. The picture is the image given through setImage if there is
 * one. Otherwise it is the file named by the user's photo name in Globals.directoryFiles() when
 * that file exists, and otherwise the placeholder. show draws both images and subscribes to the
 * user's property changes; hide unsubscribes and clears both image views. The full constructor
 * ends with hide, so the view stays blank until show is called. Files are decoded with a sample
 * size based on this view's layout size.
 */
package com.alsator.p628.view.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsator.p628.globals.Globals;
import com.alsator.p628.valueObjects.ContainerUser;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

public class UserPhotoView extends RelativeLayout implements PropertyChangeListener
{
	private ContainerUser _user;
	private Bitmap _image;
	private Bitmap _overlayImage;	
	private Bitmap _placeholderImage;
	
	private ImageView _imageView;
	private ImageView _overlayImageView;
	
	/**
	 * This constructor leaves the user, bitmaps and child views unset; only the four-argument
	 * constructors build the view.
	 */
	public UserPhotoView(Context context)
	{
		super(context);
	}
	
	public UserPhotoView(Context context, ContainerUser user, int placeHolderImageDrawableId, int overlayDrawableId)
	{		
		this(context, user, ((BitmapDrawable)context.getResources().getDrawable(placeHolderImageDrawableId)).getBitmap(), 
										 ((BitmapDrawable)context.getResources().getDrawable(overlayDrawableId)).getBitmap());		
	}
	
	public UserPhotoView(Context context, ContainerUser user, Bitmap placeHolderImage, Bitmap overlayImage)
	{	
		this(context);
		
		// store user
		_user = user;
		_overlayImage = overlayImage;
		_placeholderImage = placeHolderImage;
		
		// load view
		loadView();
				
		// hide
		hide();
	}	
	
	// =============================================================
	// private methods
	
	private void updateState()
	{	
	}
	
	private void updatePhoto()
	{
		// The overlay is set again on every update because hide clears it to transparent.
		_overlayImageView.setImageBitmap(_overlayImage);
		
		Bitmap image = _image;
		
		if (image == null)
		{
			if (_user.getPhotoName() != null)
			{
				File photoFile = new File(Globals.directoryFiles(), _user.getPhotoName());
				
				if (photoFile.exists())					
					image = getBitmapFromFile(photoFile);
			}
		}
		
		if (image == null)
			image = _placeholderImage;
		
		_imageView.setImageBitmap(image);
	}
		
	// =============================================================
	// public methods
	
	public void show()
	{
		// update state
		updateState();
		
		// update image
		updatePhoto();
		
		// add listener
		_user.addPropertyChangeListener(this);
	}
	
	public void hide()
	{
		// remove listener
		_user.removePropertyChangeListener(this);
		
		// resets images
		_overlayImageView.setImageResource(android.R.color.transparent);
		_imageView.setImageResource(android.R.color.transparent);
	}
	
	public void setImage(File file)
	{
		// A null or missing file clears the explicit image, so updatePhoto falls back to the
		// user's photo file or the placeholder.
		setImage(file != null && file.exists() ? getBitmapFromFile(file) : null);		
	}
	
	private Bitmap getBitmapFromFile(File file)
	{
		// read image bounds only
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image's width and height into options, without loading
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		
		// set correct sample size
		options.inSampleSize = Styles.calculateInSampleSize(options.outWidth, options.outHeight, getLayoutParams().width, getLayoutParams().height);
		// The second decode loads the pixels at a sample size computed from those dimensions and
		// this view's layout width and height, which loadView sets, so loadView must have run
		// first.
		options.inJustDecodeBounds = false;
		
		// decode bitmap
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
	
	private void loadView()
	{
		// set properties
		setClickable(false);
		// The frame size comes from the overlay when it is present, else from the placeholder;
		// getBitmapFromFile reads this size back when choosing its sample size.
		setClipChildren(true);
		
		// size the view to the overlay or placeholder image
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(_overlayImage != null ? _overlayImage.getWidth() : _placeholderImage.getWidth(), 
				_overlayImage != null ? _overlayImage.getHeight() : _placeholderImage.getHeight());
		setLayoutParams(layoutParams);
		
		// add image view into layout
		_imageView = new ImageView(getContext());
		_imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(_imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		_overlayImageView = new ImageView(getContext());		
		addView(_overlayImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	// =============================================================
	// PropertyChangeListener
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Reacts only to the user's Name property; the photo file is then looked up again unless
		// an explicit image was set.
		if (event.getSource() == _user && event.getPropertyName().equals("Name"))
			updatePhoto();
	}
	
	// =============================================================
	// public access
	
	public Bitmap getImage()
	{
		return _image;
	}
	
	public void setImage(Bitmap image)
	{
		// Passing the same bitmap again skips the redraw; a different one redraws at once, even
		// while the view is hidden.
		if (image != _image)
		{
			_image = image;
			
			updatePhoto();
		}
	}
}
