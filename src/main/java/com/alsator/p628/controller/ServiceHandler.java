/*
 * Fills a service container with four website containers (tips, news, login and coach), each built
 * from a title and a URL string resource. This happens every time that container is pushed onto
 * the model's opened-container stack.
 */
package com.alsator.p628.controller;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerService;
import com.alsator.p628.valueObjects.ContainerWebsite;
import com.alsator.p628.valueObjects.ObservableStack;

public class ServiceHandler extends BaseHandler {	
	public ServiceHandler() {
		// The handler listens only to the opened-container stack, and dispose removes the
		// registration again.
		_model.getOpenedContainers().addListener(this);
	}
	
	@Override
	public void dispose() {
		_model.getOpenedContainers().removeListener(this);
		super.dispose();
	}
	
	private void initializeService(final ContainerService service) {
		// New website containers are created on every push, so a service container shown again
		// gets fresh ones, replacing those set before.
		service.setTippsContainer(new ContainerWebsite(getContext().getResources().getString(R.string.ServiceTitleTipps), getContext().getResources().getString(R.string.ServiceURLTipps)));
		
		service.setNewsContainer(new ContainerWebsite(getContext().getResources().getString(R.string.ServiceTitleNews), getContext().getResources().getString(R.string.ServiceURLNews)));
		
		service.setLoginContainer(new ContainerWebsite(getContext().getResources().getString(R.string.ServiceTitleLogin), getContext().getResources().getString(R.string.ServiceURLLogin)));
		
		service.setCoachContainer(new ContainerWebsite(getContext().getResources().getString(R.string.ServiceTitleCoach), getContext().getResources().getString(R.string.ServiceURLCoach)));
	}
	
	private void disposeService(final ContainerService service) {
	}
	
	@Override
	public void stackDidPushObject(final ObservableStack<ContainerBase> stack, final ContainerBase object) {	
		// The base push handling runs before the service-specific setup.
		super.stackDidPushObject(stack, object);
		
		if (object instanceof ContainerService) {
			initializeService((ContainerService) object);
		}
	}
	
	@Override
	public void stackDidPopObject(final ObservableStack<ContainerBase> stack, final ContainerBase object) {
		// The base pop handling is not invoked here, and the container revealed below is not
		// initialized again.
		if (object instanceof ContainerService) {
			disposeService((ContainerService) object);
		}
	}
}
