/*
 * Response that exposes its Pharmacies property as a list of ContainerPharmacy. The cast is
 * unchecked, so element types are not verified until elements are read.
 */
package com.alsator.p628.valueObjects;

import jalredor.FTResponse;

import java.util.List;

public class ResponsePharmacies extends FTResponse
{
	public List<ContainerPharmacy> getPharmacies()
	{
		@SuppressWarnings("unchecked")
		final List<ContainerPharmacy> pharmacies = (List<ContainerPharmacy>)this.getProperty("Pharmacies");

		return pharmacies;
	}
}
