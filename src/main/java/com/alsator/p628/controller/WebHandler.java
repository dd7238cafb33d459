/*
 * Sends every request placed on the model's request list to the interface web URL. Each is
 * serialized by a message converter keyed with the AES encryption key and posted as the "Request"
 * field. The reply is converted back into a response, attached to its request, and the request is
 * added to the model's completed requests, where other handlers pick it up. Requests queued before
 * construction are drained in the constructor, and later ones arrive through the collection
 * listener. The single converter is shared, so its data source is reset from the request each time
 * it is used.
 */
package com.alsator.p628.controller;

import com.alsator.p628.globals.Globals;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ObservableCollection;
import com.alsator.webclient.IWebClientListener;
import com.alsator.webclient.WebClient;

import jalredor.FTMessage;
import jalredor.FTMessageConverter;
import jalredor.FTMessageConverterDataSource;
import jalredor.FTRequest;
import jalredor.FTResponse;

public class WebHandler extends BaseHandler implements IWebClientListener, FTMessageConverterDataSource {
	private FTMessageConverter _messageConverter;
	
	public WebHandler() {
		_messageConverter = new FTMessageConverter();
		_messageConverter.setEncryptionKey(Globals.aesEncryptionKey());
		
		_model.getRequests().addListener(this);
		
		// sendRequest removes the request from the list, so index 0 always holds the next one and
		// the loop ends once the list is empty.
		while (_model.getRequests().size() > 0) {
			FTRequest request = (FTRequest) _model.getRequests().get(0);
			sendRequest(request);
		}
	}
	
	@Override
	public void dispose() {
		_model.getRequests().removeListener(this);
		super.dispose();
	}
	
	private void sendRequest(final FTRequest request) {
		// Removing first means each queued request is sent once.
		_model.getRequests().remove(request);
		
		_messageConverter.setDataSource(request.getMessageConverterDataSource() != null ? request.getMessageConverterDataSource() : this);
		String content = _messageConverter.convertMessageToString(request);
		
		// Each request gets its own web client. The tag carries the request back to
		// onWebClientCompleted.
		WebClient webClient = new WebClient(Globals.interfaceWebURL(), WebClient.Modes.Download, this);
		webClient.addPostData("Request", content);
		webClient.setTag(request);
		webClient.execute();
	}
	
	@Override
	public void observableCollectionDidAddObject(final ObservableCollection<Object> collection, final Object object) {
		// Every object added to the request list is cast to FTRequest.
		sendRequest((FTRequest) object);
	}
	
	@Override
	public void onWebClientStarted(final WebClient webClient) {
	}
	
	@Override
	public void onWebClientProgressChanged(final WebClient webClient, final Integer progress) {
	}
	
	@Override
	public void onWebClientCompleted(final WebClient webClient, final String result) {
		FTRequest request = (FTRequest) webClient.getTag();
		
		// A null result completes the request with a null response, so listeners still see it
		// finish. For example, PharmaciesHandler clears its loading flag.
		if (result == null) {
			requestDidComplete(request, null);
		}
		else {
			// The converter is shared, so the request's own data source is set again for its response.
			_messageConverter.setDataSource(request.getMessageConverterDataSource() != null ? request.getMessageConverterDataSource() : this);
			FTResponse response = (FTResponse) _messageConverter.convertStringToMessage(result);
			requestDidComplete(request, response);
		}
	}
	
	private void requestDidComplete(final FTRequest request, final FTResponse response) {
		request.setResponse(response);
		// With no model, no completion is published.
		if (_model != null) {
			_model.getCompletedRequests().add(request);
		}
	}

	@Override
	public FTMessage createMessageForClassIdentifier(final String classIdentifier) {
		try {
			// The identifier is a simple class name looked up in ContainerBase's package. For
			// example, "ResponsePharmacies" resolves to
			// com.alsator.p628.valueObjects.ResponsePharmacies.
			Class<?> cls = Class.forName(ContainerBase.class.getPackage().getName() + "." + classIdentifier);
			return cls != null ? (FTMessage) cls.newInstance() : null;
		}
		catch (Exception ex) {
			// nothing special to do
			return null;
		}
	}
}
