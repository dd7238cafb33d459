/*
 * Folder container with two observable fields, the user's location and a loading flag; each setter
 * notifies only on change, with null as old and new value.
 */
package com.alsator.p628.valueObjects;

import android.graphics.PointF;

public class ContainerPharmacies extends ContainerFolder
{
	public final static String PropertyUserLocation = "userLocation";
	public final static String PropertyIsLoading = "isLoading";

	private PointF _userLocation;

	public PointF getUserLocation()
	{
		return _userLocation;
	}

	public void setUserLocation(PointF value)
	{
		// Compared by reference, so a new PointF with equal coordinates still counts as a change.
		if (value != _userLocation)
		{
			_userLocation = value;

			notify(PropertyUserLocation, null, null);
		}
	}

	private boolean _isLoading;

	public boolean getIsLoading()
	{
		return _isLoading;
	}

	public void setIsLoading(boolean value)
	{
		if (value != _isLoading)
		{
			_isLoading = value;

			notify(PropertyIsLoading, null, null);
		}
	}

}
