/*
 * Lays out a folder container's children as a vertical list of preview templates in a scroll view,
 * showing each preview while it is on screen and hiding it when it leaves. load registers scroll
 * and global-layout callbacks and builds the list through layoutChildren, which disposes old
 * children, gets new previews from getSortedChildren and a template selector, inserts separators
 * and applies margins and heights from overridable hooks. A "Children" property change from the
 * folder rebuilds the list, and a selected preview runs the folder's select command when it can
 * execute. hide hides visible previews; dispose also disposes every one.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerFolder;
import com.alsator.p628.view.controls.IObservableScrollView;
import com.alsator.p628.view.controls.IObservableScrollViewListener;
import com.alsator.p628.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class ContainerFolderTemplate extends ContainerBaseTemplate implements PropertyChangeListener, IObservableScrollViewListener, View.OnClickListener, ContainerPreviewBaseTemplate.IContainerPreviewBaseTemplateListener, ViewTreeObserver.OnGlobalLayoutListener
{
	//#region member vars
	
	protected ArrayList<View> _children;
	private ContainerFolder _folderContainer;
	
	//#endregion
	
	//#region constructors
	
	public ContainerFolderTemplate(Context context)
	{
		super(context);
	}

	public ContainerFolderTemplate(ContainerBase container, Context context)
	{
		super(container, context);
		_folderContainer = (ContainerFolder) container;
		//init children list
		_children = new ArrayList<View>();
		//subclasses load their own view
		if (this.getClass() == ContainerFolderTemplate.class)
		{
			// An overriding loadView in a subclass would run before that subclass's constructor
			// sets its own fields, so only an exact ContainerFolderTemplate loads here.
			loadView();
			viewDidLoad();
		}
	}
	
	//#endregion
	
	//#region dispose
	
	@Override
	public void dispose()
	{
		//hide visible preview templates, dispose all of them (those scrolled off too)
		for (View child : _children)
		{
			if (child instanceof ContainerPreviewBaseTemplate)
			{
				ContainerPreviewBaseTemplate previewTemplate = (ContainerPreviewBaseTemplate)child;
				if (previewTemplate.getIsVisible())
				{
					previewTemplate.hide();
				}
				// Every preview is disposed, visible or not; super.dispose runs only after all
				// children are handled.
				previewTemplate.dispose();
			}
		}
		super.dispose();
	}
	
	//#endregion
	
	//#region overriden / protected methods
	
	protected ContainerBase[] getSortedChildren()
	{
		// May return null, which addVisibleChildrenToList treats as no children.
		return _folderContainer.getChildren();
	}
	
	//#endregion
	
	//#region private methods
	
	private void updateChildrenVisibility()
	{
		for (View child : _children)
		{
			if (child instanceof ContainerPreviewBaseTemplate)
			{
				ContainerPreviewBaseTemplate childTemplate = (ContainerPreviewBaseTemplate) child;
				Rect scrollBounds = new Rect();
				_scrollView.getHitRect(scrollBounds);
				// getLocalVisibleRect returns true when any part of the preview is on screen; the
				// getIsVisible guards make show and hide run only on a change of state.
				if (childTemplate.getLocalVisibleRect(scrollBounds))
				{
					if (!childTemplate.getIsVisible())
						childTemplate.show();
				}
				else
				{
					if (childTemplate.getIsVisible())
						childTemplate.hide();
				}
			}
		}
	}
	
	protected void addVisibleChildrenToList(ArrayList<View> children)
	{
		ContainerBase[] sortedChildren = getSortedChildren();
		if (sortedChildren != null)
		{
			for (ContainerBase childContainer : sortedChildren)
			{
				// Hidden containers are skipped, as are containers for which the selector returns
				// no template.
				if (!childContainer.getIsHidden())
				{
					ContainerPreviewBaseTemplate childTemplate = ContainerPreviewTemplateSelector.selectTemplateForContainer(childContainer, this.getContext());
					if (childTemplate != null)
						children.add(childTemplate);
				}
			}
		}
	}
	
	protected void layoutChildren()
	{
		//remove child controls from view
		for (View child : _children)
		{
			((ViewGroup)child.getParent()).removeView(child);
			//hide child control if it's a preview view
			if (child instanceof ContainerPreviewBaseTemplate)
			{
				ContainerPreviewBaseTemplate templateChild = (ContainerPreviewBaseTemplate) child;
				if (templateChild.getIsVisible())
					templateChild.hide();
				templateChild.dispose();
			}
		}
		// The old previews are detached, hidden and disposed above before the list is refilled, so
		// no stale preview stays in the content view.
		_children.clear();
		//get new children
		addVisibleChildrenToList(_children);
		//add separators between children
		for (int i = 1; i < _children.size(); i += 2)
		{
			// A separator goes between two children only when both margins are negative. With A,
			// B, C all negative: i=1 inserts before B, i=3 inserts before C, giving A,S,B,S,C;
			// otherwise i -= 1 makes the next pass check the next adjacent pair.
			if (marginBeforeView(_children.get(i)) < 0 && marginAfterView(_children.get(i - 1)) < 0)
			{
				// addSeparator attaches the separator to the content view, so it is detached and
				// re-added in order by the loop below.
				View separator = addSeparator();
				((ViewGroup)separator.getParent()).removeView(separator);
				_children.add(i, separator);
			}
			else
			{
				i -= 1;
			}
		}
		//add children
		for (View child : _children)
		{
			//get layout params
			ViewGroup.MarginLayoutParams childParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
			if (childParams == null)
				childParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			//set margins
			if (this.marginBeforeView(child) != Integer.MAX_VALUE)
				childParams.topMargin = this.marginBeforeView(child);
			// Integer.MAX_VALUE means leave the margin as it is; the base marginAfterView returns
			// it, so bottom margins stay untouched unless a subclass overrides it.
			if (this.marginAfterView(child) != Integer.MAX_VALUE)
				childParams.bottomMargin = this.marginAfterView(child);
			//set height
			childParams.height = this.getHeightForView(child);
			//add child to scroll content view
			_scrollContentView.addView(child, childParams);
			//set template listener
			if (child instanceof ContainerPreviewBaseTemplate)
			{
				((ContainerPreviewBaseTemplate)child).setListener(this);
			}
		}
		// updateState runs after every rebuild so the state shown matches the new children.
		updateState();
	}
	
	//#endregion
	
	//#region load / hide
	
	@Override
	public void load()
	{
		super.load();
		_scrollView.setListener(this);
		_scrollContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		// Listeners are registered before the first build so the first global layout after it
		// updates preview visibility.
		layoutChildren();
	}
	
	@Override
	public void hide()
	{
		super.hide();
		//remove listeners
		_scrollContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		//hide children
		for (View child : _children)
		{
			if (child instanceof ContainerPreviewBaseTemplate)
			{
				ContainerPreviewBaseTemplate previewChild = (ContainerPreviewBaseTemplate) child;
				if (previewChild.getIsVisible())
				{
					previewChild.hide();
				}
			}
		}
	}
	
	//#endregion
	
	//#region overriden / protected methods
	
	protected int marginBeforeView(View view)
	{
		return Styles.marginDefaultHalf();
	}
	
	protected int marginAfterView(View view)
	{
		// Integer.MAX_VALUE tells layoutChildren to keep the child's existing bottom margin.
		return Integer.MAX_VALUE;
	}
	
	protected int getHeightForView(View view)
	{
		// A view without layout params yet gets the caller's default WRAP_CONTENT height.
		return view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	//#endregion
	
	//#region onscrollchanged event handler
	
	public void scrollChanged(IObservableScrollView scrollView, int x, int y) 
	{
		// Each scroll step rechecks which previews are on screen.
		updateChildrenVisibility();
	}

	public void scrollEnded(IObservableScrollView scrollView, boolean animated) 
	{}
	
	//#endregion
	
	//#region IContainerPreviewBaseTemplateListener handler
	
	public void previewTemplateSelected(ContainerPreviewBaseTemplate previewTemplate)
	{
		if (_folderContainer.getSelectCommand().canExecute(previewTemplate.getContainer()))
		{
			// The select command runs only when canExecute allows the preview's container.
			_folderContainer.getSelectCommand().execute(previewTemplate.getContainer());
		}
	}
	
	//#endregion
	
	//#region propertychangelistener event handler
	
	public void propertyChange(PropertyChangeEvent event) 
	{
		// Only a "Children" change from this folder triggers a full rebuild; other sources and
		// properties are ignored.
		if (event.getSource() == _folderContainer && "Children".equals(event.getPropertyName()))
		{
			layoutChildren();
		}
	}
	
	//#endregion
	
	//#region ViewTreeObserver.OnGlobalLayoutListener event handler
	
	public void onGlobalLayout()
	{
		// Runs after layout passes, so previews get their first show once positions are known.
		updateChildrenVisibility();
	}
	
	//#endregion
}
