/*
 * Mirrors the model's opened-containers stack as child template views, in stack order, one child
 * for each container that gets a template. The two-argument constructor registers as a stack
 * listener in loadView and builds templates for containers that are already open. From then on,
 * push, pop, popTo and clear callbacks add or remove children. Only the last child is loaded and
 * visible; those beneath it are hidden, set to GONE and unloaded until they become the top again.
 */
package com.alsator.p628.view;

import android.content.Context;
import android.view.View;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ObservableStack;
import com.alsator.p628.view.selectors.ContainerTemplateSelector;
import com.alsator.p628.view.templates.ContainerBaseTemplate;

import java.util.ArrayList;

public class ContainersView extends BaseView implements ObservableStack.IObservableStackListener<ContainerBase>
{
	/**
	 * Handed to every template this view creates.
	 */
	protected NavigationView _navigationView;

	/**
	 * Registers no listener and builds no templates.
	 */
	public ContainersView(Context context)
	{
		super(context);
	}

	public ContainersView(Context context, NavigationView navigationView)
	{
		super(context);

		_navigationView = navigationView;

		loadView();
		viewDidLoad();

		for (ContainerBase container : _model.getOpenedContainers())
		{
			addContainer(container);
		}
	}

	@Override
	public void dispose()
	{
		_model.getOpenedContainers().removeListener(this);

		removeAllTemplates();
		super.dispose();
	}

	private void addContainer(final ContainerBase container)
	{
		ContainerBaseTemplate template = ContainerTemplateSelector.selectTemplateForContainer(container, getContext());
		if (template != null)
		{
			template.setNavigationView(_navigationView);

			// The previous top is taken down before the new template is loaded and added, so only
			// one template is loaded at a time.
			if (getChildCount() > 0)
			{
				ContainerBaseTemplate currentTemplate = (ContainerBaseTemplate)getChildAt(getChildCount() - 1);
				currentTemplate.hide();
				currentTemplate.setVisibility(View.GONE);
				currentTemplate.unload();
			}

			template.load();

			addView(template);

			template.show();
		}
	}

	private void removeContainer(final ContainerBase container)
	{
		for (int i = this.getChildCount() - 1; i >= 0; i--)
		{
			ContainerBaseTemplate template = (ContainerBaseTemplate)this.getChildAt(i);
			// Identity comparison, so an equal but distinct container object does not match.
			if (template.getContainer() == container)
			{
				template.hide();
				this.removeView(template);
				template.unload();
				template.dispose();

				// The view below is revived only when the removed child was the last one. Example:
				// with 3 children, removing index 2 leaves a count of 2 equal to i, so child 1 is
				// loaded and shown; removing index 1 instead leaves a count of 2 different from i,
				// so nothing is revived.
				if (i > 0)
				{
					if (i == this.getChildCount())
					{
						ContainerBaseTemplate currentTemplate = (ContainerBaseTemplate)this.getChildAt(i - 1);
						currentTemplate.load();
						currentTemplate.setVisibility(View.VISIBLE);
						currentTemplate.show();
					}
				}

				break;
			}
		}
	}

	private void removeAllTemplates()
	{
		// Always removes child 0, so the index is 0 and no underlying template is revived while
		// the children are torn down.
		while (this.getChildCount() > 0)
			removeContainer(((ContainerBaseTemplate)this.getChildAt(0)).getContainer());
	}

	@Override
	public void loadView()
	{
		super.loadView();

		_model.getOpenedContainers().addListener(this);
	}

	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> sender, ContainerBase object)
	{
		addContainer(object);
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> sender, ContainerBase object)
	{
		removeContainer(object);
	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> sender, ContainerBase object, ArrayList<ContainerBase> removedContainers)
	{
		// Removes templates from the top down until it reaches the target container's template,
		// which is revived when the child above it is removed. removedContainers is not consulted.
		for (int i = this.getChildCount() - 1; i >= 0; i--)
		{
			ContainerBaseTemplate template = (ContainerBaseTemplate)this.getChildAt(i);
			if (template.getContainer() == object)
				break;
			else
				removeContainer(template.getContainer());
		}
	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> sender)
	{
		removeAllTemplates();
	}
}
