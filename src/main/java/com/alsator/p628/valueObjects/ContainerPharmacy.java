/*
 * Editable container for one pharmacy whose fields live in the inherited property store under
 * literal string keys such as "Name" or "Latitude", not in Java fields. Text fields go through
 * getPropertyString and setPropertyString, and the two coordinates through the double variants, so
 * storage and any change reporting come from the base classes.
 */
package com.alsator.p628.valueObjects;

public class ContainerPharmacy extends ContainerEditable
{
	/**
	 * The title is the stored Name value, so anything that shows the title shows the pharmacy
	 * name.
	 */
	@Override
	public String getTitle()
	{
		return getName();
	}

	public String getName()
	{
		return getPropertyString("Name");
	}

	public void setName(String value)
	{
		setPropertyString("Name", value);
	}

	public String getPhone()
	{
		return getPropertyString("Phone");
	}

	public void setPhone(String value)
	{
		setPropertyString("Phone", value);
	}

	public String getFax()
	{
		return getPropertyString("Fax");
	}

	public void setFax(String value)
	{
		setPropertyString("Fax", value);
	}

	public String getMail()
	{
		return getPropertyString("Mail");
	}

	public void setMail(String value)
	{
		setPropertyString("Mail", value);
	}

	public String getUrl()
	{
		return getPropertyString("Url");
	}

	public void setUrl(String value)
	{
		setPropertyString("Url", value);
	}

	public String getStreet()
	{
		return getPropertyString("Street");
	}

	public void setStreet(String value)
	{
		setPropertyString("Street", value);
	}

	public String getZip()
	{
		return getPropertyString("Zip");
	}

	public void setZip(String value)
	{
		setPropertyString("Zip", value);
	}

	public String getCity()
	{
		return getPropertyString("City");
	}

	public void setCity(String value)
	{
		setPropertyString("City", value);
	}

	public String getCityDistrict()
	{
		return getPropertyString("CityDistrict");
	}

	public void setCityDistrict(String value)
	{
		setPropertyString("CityDistrict", value);
	}

	public String getCountry()
	{
		return getPropertyString("Country");
	}

	public void setCountry(String value)
	{
		setPropertyString("Country", value);
	}

	public String getRegion()
	{
		return getPropertyString("Region");
	}

	public void setRegion(String value)
	{
		setPropertyString("Region", value);
	}

	/**
	 * The keys are spelled out as literals here, so they must match the keys used when the store
	 * is filled, or a read finds a different entry.
	 */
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

}
