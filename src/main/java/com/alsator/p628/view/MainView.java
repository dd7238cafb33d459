/*
 * Root view that places a navigation bar at the top, a tab bar at the bottom and the containers
 * view between them. A full-size dialog overlay is added last, so it draws above the others. show
 * loads and then shows the four children, and subscribes to the current user's property changes
 * and to the opened-containers stack. hide hides and unloads the children and unsubscribes. While
 * subscribed, every stack change and every State change of the current user re-evaluates whether
 * the tab bar is visible.
 */
package com.alsator.p628.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerUser;
import com.alsator.p628.valueObjects.ObservableStack;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class MainView extends BaseView implements PropertyChangeListener, ObservableStack.IObservableStackListener<ContainerBase>
{
	private NavigationView _navigationView;
	private TabView _tabView;
	private ContainersView _containersView;
	private DialogView _dialogView;

	public MainView(Context context)
	{
		super(context);

		loadView();
		viewDidLoad();
	}

	@Override
	public void dispose()
	{
		_navigationView.dispose();
		_tabView.dispose();
		_containersView.dispose();
		_dialogView.dispose();

		super.dispose();
	}
	
	private void updateLayoutForced(boolean forced)
	{
		// Null on an empty stack, which makes eventContainer null as well.
		ContainerBase container = _model.getOpenedContainers().peek();
		ContainerEvent eventContainer = (container instanceof ContainerEvent) ? (ContainerEvent)container : null;
		// the tab bar is shown only while the user is in state 9
		boolean tabBarHidden = (eventContainer != null && eventContainer.getIsMoved()) || (_model.getCurrentUser().getState() != ContainerUser.StateCompleted); 
		
		// Example: a moved ContainerEvent on top gives GONE whatever the user state. Any other top
		// container with a user state equal to StateCompleted gives VISIBLE.
		int visibility = (tabBarHidden ? View.GONE : View.VISIBLE); 		
		
		// The forced call from show applies the visibility even when it is unchanged. Other calls
		// touch the tab bar only on a change.
		if (forced || visibility != _tabView.getVisibility())
		{
			_tabView.setVisibility(visibility);
		}
	}

	@Override
	public void show()
	{
		super.show();
		_navigationView.load();
		_tabView.load();
		_containersView.load();
		_dialogView.load();
		
		_navigationView.show();
		_tabView.show();
		_containersView.show();
		_dialogView.show();

		// Subscriptions come after the children are shown. The forced update then sets the initial
		// tab bar state.
		_model.getCurrentUser().addPropertyChangeListener(this);
		_model.getOpenedContainers().addListener(this);
		
		updateLayoutForced(true);
	}

	@Override
	public void hide()
	{
		super.hide();
		_navigationView.hide();
		_tabView.hide();
		_containersView.hide();
		_dialogView.hide();
		
		_navigationView.unload();
		_tabView.unload();
		_containersView.unload();
		_dialogView.unload();

		_model.getCurrentUser().removePropertyChangeListener(this);
		_model.getOpenedContainers().removeListener(this);
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		_navigationView = new NavigationView(getContext());
		// The cast relies on NavigationView having set RelativeLayout params in its constructor.
		// The TabView cast below relies on the same.
		RelativeLayout.LayoutParams navigationViewParams = (RelativeLayout.LayoutParams)_navigationView.getLayoutParams();
		navigationViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The ids are needed by the BELOW and ABOVE rules of the containers view.
		_navigationView.setId(Styles.getUniqueId());
		addView(_navigationView, navigationViewParams);

		_tabView = new TabView(getContext());
		RelativeLayout.LayoutParams tabBarParams = (RelativeLayout.LayoutParams)_tabView.getLayoutParams();
		tabBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		_tabView.setId(Styles.getUniqueId());
		addView(_tabView, tabBarParams);

		RelativeLayout.LayoutParams containersParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		containersParams.addRule(RelativeLayout.BELOW, _navigationView.getId());
		containersParams.addRule(RelativeLayout.ABOVE, _tabView.getId());
		
		// Gets the navigation bar so that its templates can use it.
		_containersView = new ContainersView(getContext(), _navigationView);
		_containersView.setBackgroundColor(Styles.colorLightestBlue());
		addView(_containersView, containersParams);

		// Added last so that it is drawn above the other children.
		_dialogView = new DialogView(getContext());
		addView(_dialogView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> sender, ContainerBase object)
	{
		updateLayoutForced(false);
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> sender, ContainerBase object)
	{
		updateLayoutForced(false);
	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> sender, ContainerBase object, ArrayList<ContainerBase> removedContainers)
	{
		updateLayoutForced(false);
	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> sender)
	{
		updateLayoutForced(false);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only the State property of the current user affects the tab bar.
		if (evt.getSource() == _model.getCurrentUser() && evt.getPropertyName().equals("State"))
		{
			updateLayoutForced(false);
		}
	}
}
