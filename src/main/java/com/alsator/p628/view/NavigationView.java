/*
 * Header bar with a centred title label and a back button whose visibility follows the top of the
 * model's opened-containers stack. The constructor builds the views and sets the initial button
 * state. load subscribes to the stack and hide unsubscribes, and every stack callback re-runs
 * updateState. Tapping back runs the top container's back command, but only while more than one
 * container is open. The title text is set by whoever calls getTitleLabel.
 */
package com.alsator.p628.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ObservableStack;
import com.alsator.p628.view.styles.Styles;

import java.util.ArrayList;

public class NavigationView extends BaseView implements View.OnClickListener, ObservableStack.IObservableStackListener<ContainerBase>
{
	private TextView					_titleLabel;
	private ImageButton					_backButton;

	public NavigationView(Context context)
	{
		super(context);

		loadView();
		updateState();
	}

	private void updateState()
	{
		final ContainerBase container = _model.getOpenedContainers().peek();
		// Visible only when a top container exists, has a back command, and that command can
		// execute. An empty stack gives GONE.
		_backButton.setVisibility(container != null && container.getBackCommand() != null && container.getBackCommand().canExecute(null) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View button)
	{
		if (button == _backButton)
		{
			ContainerBase container = _model.getOpenedContainers().peek();
			// With a single container open, a tap does nothing even if the button is visible.
			// canExecute is not checked again here.
			if (_model.getOpenedContainers().size() > 1)
				container.getBackCommand().execute(null);
		}
	}

	@Override
	public void load()
	{
		super.load();
		_model.getOpenedContainers().addListener(this);
		updateState();
	}

	@Override
	public void hide()
	{
		super.hide();
		_model.getOpenedContainers().removeListener(this);
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		// The cast requires a bitmap resource. The bar's height is the bitmap's pixel height.
		BitmapDrawable headerDrawable = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.header);
		this.setBackgroundDrawable(headerDrawable);

		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerDrawable.getBitmap().getHeight());
		// RelativeLayout params are required, because MainView casts getLayoutParams to that type.
		this.setLayoutParams(headerParams);

		_titleLabel = new TextView(getContext());
		_titleLabel.setTextColor(Color.WHITE);
		_titleLabel.setTypeface(Styles.fontLight());
		_titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		_titleLabel.setSingleLine();
		_titleLabel.setGravity(Gravity.CENTER);

		// The label fills the whole bar, so the title is centred across the full width. The back
		// button is added after it and draws above it.
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(_titleLabel, labelParams);

		_backButton = createButtonWithResourceId(R.drawable.button_back);

		// Overrides only the left padding zeroed in createButtonWithResourceId, indenting the icon
		// from the edge.
		_backButton.setPadding(Styles.marginDefault(), 0, 0, 0);

	}

	private ImageButton createButtonWithResourceId(int resourceID)
	{

		ImageButton buttonWithResourceId = new ImageButton(getContext());
		buttonWithResourceId.setImageResource(resourceID);
		buttonWithResourceId.setBackgroundColor(Color.TRANSPARENT);
		buttonWithResourceId.setPadding(0, 0, 0, 0);
		buttonWithResourceId.setOnClickListener(this);

		final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred vertically with no horizontal rule, so the button sits at the left edge.
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(buttonWithResourceId, buttonParams);

		return buttonWithResourceId;
	}

	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> sender, ContainerBase object)
	{
		updateState();
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> sender, ContainerBase object)
	{
		updateState();
	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> sender, ContainerBase object, ArrayList<ContainerBase> removedContainers)
	{
		updateState();
	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> sender)
	{
		updateState();
	}

	public TextView getTitleLabel()
	{
		return _titleLabel;
	}

	/**
	 * Returns this view itself as the bar.
	 */
	public RelativeLayout getNavigationBar()
	{
		return this;
	}
}
