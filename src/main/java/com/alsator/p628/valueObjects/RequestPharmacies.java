/*
 * Request carrying a point and a radius. Each value is stored as a double property of FTRequest
 * under the keys Longitude, Latitude and Radius, through its typed property accessors.
 */
package com.alsator.p628.valueObjects;

public class RequestPharmacies extends RequestBase
{

	public double getLongitude()
	{
		return getPropertyDouble("Longitude");
	}

	public void setLongitude(double value)
	{
		setPropertyDouble("Longitude", value);
	}

	public double getLatitude()
	{
		return getPropertyDouble("Latitude");
	}

	public void setLatitude(double value)
	{
		setPropertyDouble("Latitude", value);
	}

	public double getRadius()
	{
		return getPropertyDouble("Radius");
	}

	public void setRadius(double value)
	{
		setPropertyDouble("Radius", value);
	}

}
