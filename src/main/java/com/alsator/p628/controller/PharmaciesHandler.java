/*
 * Drives three kinds of screen as containers are pushed onto and popped off the model's
 * opened-container stack: a pharmacy list, a single pharmacy form, and a medicine preorder form.
 * For an empty list it asks the location manager for a fix. The first fix queues a
 * RequestPharmacies on the model's request list, and the matching entry in completed requests
 * fills the list if it is still on top. A pharmacy form is filled from the local "Pharmacies"
 * table and saved or deleted through relay commands routed back here. A preorder form gets the
 * stored pharmacies and keeps its exclusive option pairs consistent through property change
 * events.
 */
package com.alsator.p628.controller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.alsator.p628.MainActivity;
import com.alsator.p628.R;
import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerPharmacies;
import com.alsator.p628.valueObjects.ContainerPharmacy;
import com.alsator.p628.valueObjects.ContainerPreorderMedicine;
import com.alsator.p628.valueObjects.ObservableCollection;
import com.alsator.p628.valueObjects.ObservableStack;
import com.alsator.p628.valueObjects.RequestPharmacies;
import com.alsator.p628.valueObjects.ResponsePharmacies;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class PharmaciesHandler extends BaseHandler implements LocationListener {	
	/**
	 * Non-null only from requesting updates until the first fix or dispose. onLocationChanged uses
	 * null to ignore any later fix from the second provider.
	 */
	private LocationManager _locationManager;
	/**
	 * True from queuing a request until a RequestPharmacies arrives in completed requests. It
	 * blocks a second request while one is in flight.
	 */
	private boolean _isLoadingPharmacies;
	
	public PharmaciesHandler() {
		// Push and pop events arrive through stackDidPushObject and stackDidPopObject, and
		// finished requests through observableCollectionDidAddObject.
		_model.getOpenedContainers().addListener(this);
		_model.getCompletedRequests().addListener(this);
	}
	
	@Override
	public void dispose() {
		_model.getOpenedContainers().removeListener(this);
		_model.getCompletedRequests().removeListener(this);
		// Unregisters only when no fix has arrived yet, because onLocationChanged already removed
		// updates and cleared the field otherwise.
		if (_locationManager != null)
			_locationManager.removeUpdates(this);
		super.dispose();
	}
	
	/**
	 * Runs only while the list has no children, so a list that is shown again keeps its results.
	 * If neither provider is enabled, no listener is registered, the list stops loading and the
	 * alert offers the location settings.
	 */
	private void getCurrentLocation(final ContainerPharmacies pharmacies) {
		if ((pharmacies.getChildren() == null) || (pharmacies.getChildren().length <= 0)) {
			_locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
			if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// A minimum time and distance of 0 ask for fixes as often as possible, but only
				// the first one is used. When both providers are enabled, both feed the same
				// listener.
				_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			}
			if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			}
			if (!_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				pharmacies.setIsLoading(false);
				String message = MainActivity.getSharedActivity().getResources().getString(R.string.LocationAlertText);
				new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.SettingsAlertTitle).setMessage(message).setPositiveButton(R.string.SettingsAlertActivateButton, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				    	MainActivity.getSharedActivity().startActivity(gpsOptionsIntent);
				    }
				}).setNeutralButton(R.string.SettingsAlertCloseButton, null).show();
			}
		}
	}
	
	/**
	 * Returns false when there is no active network at all, and true while the active one is
	 * connected or still connecting.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) MainActivity.getSharedActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	private void loadPharmaciesOnline(final ContainerPharmacies pharmacies) {
		// Mirrors the flag onto the list first, so a list shown while a request is in flight still
		// displays loading. When offline, this leaves the list not loading and without children.
		pharmacies.setIsLoading(_isLoadingPharmacies);
		// A location whose longitude is exactly 0 counts as unset, so no request is sent for it.
		if ((!_isLoadingPharmacies) && (pharmacies.getUserLocation() != null) && (pharmacies.getUserLocation().x != 0)) {
			// Set only when a request is queued, since only its completion clears the flag.
			if (isOnline()) {
				_isLoadingPharmacies = true;
				pharmacies.setIsLoading(_isLoadingPharmacies);
				RequestPharmacies request = new RequestPharmacies();
				// The point holds longitude in x and latitude in y, as stored by
				// onLocationChanged.
				request.setLongitude(pharmacies.getUserLocation().x);
				request.setLatitude(pharmacies.getUserLocation().y);
				request.setRadius(25.0);
				_model.getRequests().add(request);
			}
		}
	}

	/**
	 * Reads only id, name, mail and phone, which is enough for choosing a pharmacy. An empty table
	 * gives an empty list, not null.
	 */
	private ArrayList<ContainerPharmacy> loadPharmaciesLocal() {
		ArrayList<ContentValues> loadedPharmacies = _database.select("Pharmacies", new String[] {"id", "name", "mail", "phone"});
		ArrayList<ContainerPharmacy> pharmacies = new ArrayList<ContainerPharmacy>();
		for (ContentValues loadedPharmacy : loadedPharmacies) {
			ContainerPharmacy pharmacy = new ContainerPharmacy();
			pharmacy.setIdentifier(loadedPharmacy.getAsString("id"));
			pharmacy.setName(loadedPharmacy.getAsString("name"));
			pharmacy.setMail(loadedPharmacy.getAsString("mail"));
			pharmacy.setPhone(loadedPharmacy.getAsString("phone"));			
			pharmacies.add(pharmacy);
		}
		return pharmacies;
	}
	
	private void initializePharmacies(final ContainerPharmacies pharmacies) {
		disposePharmacies(pharmacies);
		
		// A list that already has results is shown as is, with no new location lookup or request.
		if ((pharmacies.getChildren() == null) || (pharmacies.getChildren().length <= 0)) {
			pharmacies.setIsLoading(true);
			getCurrentLocation(pharmacies);
		}
	}
	
	private void disposePharmacies(final ContainerPharmacies pharmacies) {
	}
	
	private void initializePharmacy(final ContainerPharmacy pharmacy) {
		// Also runs when the form becomes the top container again after a pop, so the old commands
		// are disposed before new ones are created.
		disposePharmacy(pharmacy);
		
		if (pharmacy.getIdentifier() != null) {
			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it. For
			// example, abc becomes 'abc'.
			ArrayList<ContentValues> loadedPharmacies = _database.select("Pharmacies", "id=" + DatabaseUtils.sqlEscapeString(pharmacy.getIdentifier()));
			// With no matching row, the fields already on the container are kept. This is the case
			// for a pharmacy that came from the server response but was never saved.
			if (loadedPharmacies.size() > 0) {
				ContentValues loadedPharmacy = loadedPharmacies.get(0); 
				pharmacy.setName(loadedPharmacy.getAsString("name"));
				pharmacy.setPhone(loadedPharmacy.getAsString("phone"));
				pharmacy.setFax(loadedPharmacy.getAsString("fax"));
				pharmacy.setMail(loadedPharmacy.getAsString("mail"));
				pharmacy.setUrl(loadedPharmacy.getAsString("url"));
				pharmacy.setStreet(loadedPharmacy.getAsString("street"));
				pharmacy.setCity(loadedPharmacy.getAsString("city"));
				pharmacy.setZip(loadedPharmacy.getAsString("zip"));
				pharmacy.setCityDistrict(loadedPharmacy.getAsString("cityDistrict"));
				pharmacy.setCountry(loadedPharmacy.getAsString("country"));
				pharmacy.setRegion(loadedPharmacy.getAsString("region"));
				pharmacy.setLongitude(loadedPharmacy.getAsDouble("longitude"));
				pharmacy.setLatitude(loadedPharmacy.getAsDouble("latitude"));
			}
		}

		// Each RelayCommand sends canExecute and execute back to this handler, with the pharmacy
		// as its object.
		pharmacy.setSaveCommand(new RelayCommand(pharmacy, this));
		// A delete command exists only for a pharmacy with an identifier, so a new, unsaved form
		// offers only save.
		if (pharmacy.getIdentifier() != null) {
			pharmacy.setDeleteCommand(new RelayCommand(pharmacy, this));
		}
	}
	
	private void disposePharmacy(final ContainerPharmacy pharmacy) {
		// Commands are disposed but not cleared, so relayCommandExecute still compares against the
		// same instances until they are replaced.
		if (pharmacy.getSaveCommand() != null) {
			pharmacy.getSaveCommand().dispose();
		}		
		if (pharmacy.getDeleteCommand() != null) {
			pharmacy.getDeleteCommand().dispose();
		}
	}
	
	/**
	 * The first stored pharmacy is preselected. With none stored, the selection is left unset.
	 * Runs again each time the form becomes the top container, so the options chosen so far stay.
	 */
	private void initializePreorderMedicine(final ContainerPreorderMedicine order) {
		// Removing first keeps a single registration of this handler when the form is initialized
		// again.
		disposePreorderMedicine(order);
		order.setAvailablePharmacies(loadPharmaciesLocal());
		if ((order.getAvailablePharmacies() != null) && (order.getAvailablePharmacies().size() > 0)) {
			order.setSelectedPharmacy(order.getAvailablePharmacies().get(0));
		}
		// Options are set before the listener is attached at the end, so this default does not
		// trigger the pairing logic in propertyChange.
		if (order.getOptions() == 0)
			// One option of each exclusive pair preselected
			order.setOptions(ContainerPreorderMedicine.OptionInjectionToolSyringe | ContainerPreorderMedicine.OptionPackage1Month | ContainerPreorderMedicine.OptionTypeSocial);
		order.addPropertyChangeListener(this);
	}
	
	private void disposePreorderMedicine(final ContainerPreorderMedicine order) {
		order.removePropertyChangeListener(this);
	}
	
	@Override
	public boolean relayCommandCanExecute(final RelayCommand command, final Object parameter) {
		if (command.getObject() instanceof ContainerPharmacy) {
			ContainerPharmacy pharmacy = (ContainerPharmacy) command.getObject();
			if (command == pharmacy.getSaveCommand()) {
				return ((pharmacy.getName() != null) && (pharmacy.getName().length() > 0));
			}
			else if (command == pharmacy.getDeleteCommand()) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void relayCommandExecute(final RelayCommand command, final Object parameter) {
		if (command.getObject() instanceof ContainerPharmacy) {
			ContainerPharmacy pharmacy = (ContainerPharmacy) command.getObject();
			if (command == pharmacy.getSaveCommand()) {
				if (pharmacy.getIdentifier() == null) {
					// A new pharmacy gets a fresh GUID here, so the row can be found by id when it
					// is saved, reloaded or deleted later.
					pharmacy.setIdentifier(createGUID());
				}
				
				_database.remove("Pharmacies");
				
				ContentValues contentValues = new ContentValues();
				// Null text fields are left out of the values, while the coordinates are always
				// written.
				contentValues.put("id", pharmacy.getIdentifier());
				if (pharmacy.getName() != null) {
					contentValues.put("name", pharmacy.getName());
				}
				if (pharmacy.getPhone() != null) {
					contentValues.put("phone", pharmacy.getPhone());
				}
				if (pharmacy.getFax() != null) {
					contentValues.put("fax", pharmacy.getFax());
				}
				if (pharmacy.getMail() != null) {
					contentValues.put("mail", pharmacy.getMail());
				}
				if (pharmacy.getUrl() != null) {
					contentValues.put("url", pharmacy.getUrl());
				}
				if (pharmacy.getStreet() != null) {
					contentValues.put("street", pharmacy.getStreet());
				}
				if (pharmacy.getCity() != null) {
					contentValues.put("city", pharmacy.getCity());
				}
				if (pharmacy.getZip() != null) {
					contentValues.put("zip", pharmacy.getZip());
				}
				if (pharmacy.getCityDistrict() != null) {
					contentValues.put("cityDistrict", pharmacy.getCityDistrict());
				}
				if (pharmacy.getCountry() != null) {
					contentValues.put("country", pharmacy.getCountry());
				}
				if (pharmacy.getRegion() != null) {
					contentValues.put("region", pharmacy.getRegion());
				}
				contentValues.put("longitude", pharmacy.getLongitude());
				contentValues.put("latitude", pharmacy.getLatitude());
				_database.save("Pharmacies", contentValues, "id=" + DatabaseUtils.sqlEscapeString(pharmacy.getIdentifier()));

				// Popping closes the form. stackDidPopObject then disposes this pharmacy's
				// commands and initializes the container now on top, such as a preorder form,
				// which reloads the stored pharmacies.
				_model.getOpenedContainers().pop();
			}
			else if (command == pharmacy.getDeleteCommand()) {
				// Deletes by the escaped identifier. The command exists only when the identifier
				// is non-null.
				_database.remove("Pharmacies", "id=" + DatabaseUtils.sqlEscapeString(pharmacy.getIdentifier()));
				_model.getOpenedContainers().pop();
			}
		}
	}
	
	@Override
	public void observableCollectionDidAddObject(final ObservableCollection<Object> collection, final Object object) {	
		if ((collection == _model.getCompletedRequests()) && (object instanceof RequestPharmacies)) {
			// Removed from completed requests before handling, so the same request is processed
			// only once.
			collection.remove(object);

			RequestPharmacies request = (RequestPharmacies) object;
			
			// Cleared even when the response is null or of another type, so a later list can send
			// a new request.
			_isLoadingPharmacies = false;
			ContainerPharmacies pharmacies = null;
			// Only the list on top of the stack is updated. If the user has navigated away, the
			// results are not stored anywhere.
			if (_model.getOpenedContainers().peek() instanceof ContainerPharmacies) {
				pharmacies = (ContainerPharmacies) _model.getOpenedContainers().peek();
				pharmacies.setIsLoading(_isLoadingPharmacies);
			}

			if (request.getResponse() instanceof ResponsePharmacies) {
				ResponsePharmacies response = (ResponsePharmacies) request.getResponse();
				if (response.getPharmacies() != null) {
					for (ContainerBase container : response.getPharmacies()) {
						// The identifier becomes the integer "id" property as text. For example,
						// id 42 gives "42", which initializePharmacy and the delete command use
						// later.
						container.setIdentifier(String.valueOf(container.getPropertyInt("id")));
					}

					if (pharmacies != null) {
						pharmacies.setChildren(response.getPharmacies().toArray(new ContainerBase[0]));
					}
				}
			}
		}
	}

	@Override
	public void stackDidPushObject(final ObservableStack<ContainerBase> stack, final ContainerBase object) {
		if (object instanceof ContainerPharmacies) {
			initializePharmacies((ContainerPharmacies) object);
		}						
		else if (object instanceof ContainerPharmacy) {
			initializePharmacy((ContainerPharmacy) object);
		}
		else if (object instanceof ContainerPreorderMedicine) {
			initializePreorderMedicine((ContainerPreorderMedicine) object);
		}
	}
	
	@Override
	public void stackDidPopObject(final ObservableStack<ContainerBase> stack, final ContainerBase object) {
		if (object instanceof ContainerPharmacies) {
			disposePharmacies((ContainerPharmacies) object);
		}
		else if (object instanceof ContainerPharmacy) {
			disposePharmacy((ContainerPharmacy) object);
		}
		else if (object instanceof ContainerPreorderMedicine) {
			disposePreorderMedicine((ContainerPreorderMedicine) object);
		}
		stackDidPushObject(stack, stack.peek());
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		super.propertyChange(event);
		
		// Keeps exactly one flag of each exclusive pair set whenever the options change.
		if ((event.getSource() instanceof ContainerPreorderMedicine) && (event.getPropertyName().equals("options"))) {
			ContainerPreorderMedicine order = (ContainerPreorderMedicine) event.getSource();
			
			// The old and new values are cast to Double, and their difference is the single flag
			// that was toggled; its sign shows whether it was set or cleared. Example: options are
			// Syringe|Package1Month|TypeSocial and PEN is added. The difference is +PEN, and
			// because Syringe is set, Syringe is subtracted.
			int changeValue = (int) ((Double) event.getNewValue() - (Double) event.getOldValue());
			boolean changedFlagIsSet = (changeValue > 0);
			int changedFlag = Math.abs(changeValue);
			
			int pairedFlag = 0;
			// A change involving several flags matches no case, so pairedFlag stays 0. That makes
			// pairedFlagIsSet true and both branches leave the options unchanged.
			switch (changedFlag) {
				case ContainerPreorderMedicine.OptionInjectionToolSyringe:	pairedFlag = ContainerPreorderMedicine.OptionInjectionToolPEN; break;
				case ContainerPreorderMedicine.OptionInjectionToolPEN:		pairedFlag = ContainerPreorderMedicine.OptionInjectionToolSyringe; break;
				case ContainerPreorderMedicine.OptionPackage1Month:		pairedFlag = ContainerPreorderMedicine.OptionPackage3Month; break;
				case ContainerPreorderMedicine.OptionPackage3Month:		pairedFlag = ContainerPreorderMedicine.OptionPackage1Month; break;
				case ContainerPreorderMedicine.OptionTypeSocial: 		pairedFlag = ContainerPreorderMedicine.OptionTypePrivate; break;
				case ContainerPreorderMedicine.OptionTypePrivate:		pairedFlag = ContainerPreorderMedicine.OptionTypeSocial; break;
			}
			
			boolean pairedFlagIsSet = ((order.getOptions() & pairedFlag) == pairedFlag);
			
			// The setOptions calls below fire another event for the paired flag. Example: Syringe
			// is removed, giving a difference of -Syringe, and PEN is already set, so neither
			// branch runs and the recursion ends.
			if (changedFlagIsSet && pairedFlagIsSet) {
				order.setOptions(order.getOptions() - pairedFlag);
			}
			else if (!changedFlagIsSet && !pairedFlagIsSet) {
				order.setOptions(order.getOptions() + pairedFlag);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Handles only the first fix. Removing updates covers both providers, and the null check
		// ignores any fix delivered afterwards or after dispose.
		if (_locationManager != null) {
			_locationManager.removeUpdates(this);
			_locationManager = null;
	
	    	if (_model.getOpenedContainers().peek() instanceof ContainerPharmacies) {
				ContainerPharmacies pharmacies = (ContainerPharmacies) _model.getOpenedContainers().peek();										
        		// PointF stores floats, so the coordinates are narrowed to float precision. If the
        		// list is no longer on top, the fix is dropped and no request is sent.
        		pharmacies.setUserLocation(new PointF((float) location.getLongitude(), (float) location.getLatitude()));
			
				loadPharmaciesOnline(pharmacies);
	    	}
		}
	}

	/**
	 * Provider changes are not tracked here. Which providers are enabled is checked only once, in
	 * getCurrentLocation.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
