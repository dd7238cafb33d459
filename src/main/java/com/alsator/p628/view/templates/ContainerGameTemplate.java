/*
 * Runs a falling-item catch game as a view: each GameItem in the container's observable collection
 * is mirrored as a GameItemView child of _gameView, and the user drags the catcher (_movingView
 * holding the _lore image) sideways. While the container state is Running, a Timer fires every 20
 * ms and posts a tick to a Handler. Each tick moves every item down, then tests each item against
 * the catcher's screen rectangle and runs either the hit command or the stop command. Property
 * changes from the container refresh the score, the time and the start button, and state changes
 * start or stop the timer. load registers the listeners; hide removes them, clears the item views
 * and drops the timer.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.MainActivity;
import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerGame;
import com.alsator.p628.valueObjects.ContainerGame.ContainerGameStates;
import com.alsator.p628.valueObjects.GameItem;
import com.alsator.p628.valueObjects.ObservableCollection;
import com.alsator.p628.valueObjects.ObservableCollection.IObservableCollectionListener;
import com.alsator.p628.view.controls.GameItemView;
import com.alsator.p628.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ContainerGameTemplate extends ContainerBaseTemplate implements IObservableCollectionListener<Object>, OnTouchListener {

	private TextView _buttonStart;

	private TextView _labelPoints;

	private TextView _labelTime;

	private ContainerGame _gameContainer;

	private ViewGroup _gameView;

	private View _hitZoneView;

	/**
	 * Timer and task are non-null only while a game runs; a cancelled Timer cannot schedule again,
	 * so updateGameState creates fresh ones on each start.
	 */
	private Timer _gameTimer;

	private GameTimerTask _gameTimerTask;

	/**
	 * Created with the field, so it is bound to the looper of the thread that constructs this
	 * view; timer ticks are posted here to get off the Timer thread.
	 */
	private Handler _mTimeHandler = new Handler();

	/**
	 * Tick delay and period in milliseconds, giving 50 ticks per second.
	 */
	private final int _gameTimerInterval = 20;

	/**
	 * The draggable catcher; its tag holds the rays image shown on a catch.
	 */
	private RelativeLayout _movingView;

	/**
	 * The catcher image whose on-screen rectangle decides hits and misses.
	 */
	private ImageView _lore;

	private Handler _rayHandler;
	/**
	 * How long, in milliseconds, the rays stay visible after the latest catch.
	 */
	private final int _raysDuration = 200;
	
	private Random _random = new Random();

	/**
	 * Pads minutes and seconds to two digits, so 7 shows as 07.
	 */
	private DecimalFormat _decimalformat = new DecimalFormat("00");

	public class GameTimerTask extends TimerTask {

		private ContainerGame game;

		/**
		 * Runs on the Timer's own thread, so it only posts the tick; the views are moved on the
		 * handler's thread.
		 */
		public void run() {
			_mTimeHandler.post(new Runnable() {
				public void run() {
					gameTimerElapsed();
				}
			});
		}

		public void setGame(ContainerGame game) {
			this.game = game;
		}

		public ContainerGame getGame() {
			return game;
		}

		public float dpToPixels(float dp) {
			final float scale = getResources().getDisplayMetrics().density;
			// The result stays a float, so the 0.5 remains as an extra half pixel: 1 dp at density
			// 2 gives 2.5.
			return dp * scale + 0.5f;
		}

		public void gameTimerElapsed() {
			for (int i = 0; i < _gameView.getChildCount(); i++) {
				GameItemView itemView = (GameItemView) _gameView.getChildAt(i);
				float fallStep;
				// Base step per tick: Green and Gray 30, Orange 40, Blue 50; any other color gets
				// 0 and moves only by the score term below.
				switch (itemView.getItem().getColor()) {
					case Green:
						fallStep = 30;
						break;
					case Orange:
						fallStep = 40;
						break;
					case Gray:
						fallStep = 30;
						break;
					case Blue:
						fallStep = 50;
						break;
					default:
						fallStep = 0;
						break;
				}
				if (itemView.getItem().getType() == ContainerGame.ContainerGameItemTypes.Double) {
					fallStep = fallStep + 1;
				}
				// Trace for a single Blue item at 150 points: 50 * 0.02 = 1.0, plus 1.5 gives 2.5,
				// which is above 2 and drops to 1.5 dp; at 0 points the same item moves 1.0 dp per
				// tick.
				fallStep = fallStep * 0.02f;
				// The cast applies before the division, so 150 points add 1.5 rather than 1.
				fallStep = fallStep + (float) _gameContainer.getPoints() / 100;
				if(fallStep > 2) {
					fallStep = fallStep -1;
				}
				itemView.setY(itemView.getY() + dpToPixels(fallStep));
			}

			// Collisions are tested only after every item has moved in this tick.
			checkItemPositions();
		}

		public void checkItemPositions() {
			for (int i = 0; i < _gameView.getChildCount(); i++) {
				GameItemView itemView = (GameItemView) _gameView.getChildAt(i);
				// A third of the diamond height serves as overlap tolerance for both the vertical
				// and the horizontal test.
				float catchTolerance = itemView.getDiamondHeight() / 3;
				Rect rectItem = new Rect();
				itemView.getGlobalVisibleRect(rectItem);
				Rect rectMoving = new Rect();
				_lore.getGlobalVisibleRect(rectMoving);

				// Only items whose bottom, less the tolerance, has reached the catcher's top are
				// tested further.
				if (rectItem.bottom - catchTolerance >= rectMoving.top) {
					// Caught when the item's rectangle, narrowed by the tolerance on each side,
					// lies inside the catcher's rectangle widened by catchZoneIncreaserHorizontal
					// on each side.
					if (rectItem.left + catchTolerance >= rectMoving.left - Styles.catchZoneIncreaserHorizontal() && rectItem.right - catchTolerance <= rectMoving.right + Styles.catchZoneIncreaserHorizontal()) {
						// The rays show for any still-catchable item in the zone, even when the
						// hit command refuses it.
						if (itemView.getItem().isStillCatchable()) {
							showCatchAnimation();
							if (_gameContainer.getItemHitCommand().canExecute(itemView.getItem())) {
								_gameContainer.getItemHitCommand().execute(itemView.getItem());
							}
						}
					} else if (rectItem.bottom + catchTolerance >= rectMoving.bottom) {
						// Reached when the item is level with the catcher but outside it
						// horizontally and its bottom plus tolerance has passed the catcher's
						// bottom: the item is marked uncatchable and shown broken, and the game
						// stops if the stop command allows.
						itemView.getItem().setStillCatchable(false);
						itemView.getImageViewDiamond().setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_klirr));
						if (_gameContainer.getStopCommand().canExecute(null)) {
							_gameContainer.getStopCommand().execute(null);
						}
					}
				}
			}
		}

		private void showCatchAnimation() {
			((ImageView) _movingView.getTag()).setVisibility(View.VISIBLE);
			// Cancelling the pending hide first keeps the rays on until 200 ms after the last of
			// several quick catches.
			_rayHandler.removeCallbacksAndMessages(null);
			_rayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					((ImageView) _movingView.getTag()).setVisibility(View.INVISIBLE);

				}
			}, _raysDuration);
		}

	}

	// Keeps new items closer to the screen center while the score is still low
	public float changeXCenterPosition(float currentCenterX, GameItemView itemView) {
		int bandDivisor = 0;
		int centerOfScreen = Styles.screenWidth() / 2;
		// Below 100 points items stay within a sixth of the width either side of center, from 101
		// to 200 within a quarter, and from 201 to 300 within a half; exactly 100 and anything
		// above 300 return the position unchanged.
		if (_gameContainer.getPoints() < 100) {
			bandDivisor = 6;
		} else if (_gameContainer.getPoints() > 100 && _gameContainer.getPoints() <= 200) {
			bandDivisor = 4;
		} else if (_gameContainer.getPoints() > 200 && _gameContainer.getPoints() <= 300) {
			bandDivisor = 2;
		} else {
			return currentCenterX;
		}
		// Trace with a 1200 px screen at 50 points: center 600, divisor 6, band 400 to 800; an x
		// of 100 becomes 400, 900 becomes 800, and 500 is kept.
		if (currentCenterX < centerOfScreen - Styles.screenWidth() / bandDivisor) {
			currentCenterX = centerOfScreen - Styles.screenWidth() / bandDivisor;
			// With divisor 2 the band edges are the screen edges, so the clamped value is moved
			// inward by the item's width.
			if (bandDivisor == 2) {
				currentCenterX = currentCenterX + itemView.getWidth();
			}

		} else if (currentCenterX > centerOfScreen + Styles.screenWidth() / bandDivisor) {
			currentCenterX = centerOfScreen + Styles.screenWidth() / bandDivisor;
			if (bandDivisor == 2) {
				currentCenterX = currentCenterX - itemView.getWidth();
			}
		}
		
		
		return currentCenterX;
	}

	/**
	 * Leaves _gameContainer null and builds no views; only the ray handler is set up.
	 */
	public ContainerGameTemplate(Context context) {
		super(context);
		_rayHandler = new Handler();
	}

	public ContainerGameTemplate(ContainerBase container, Context context) {
		super(container, context);
		_rayHandler = new Handler();
		_gameContainer = (ContainerGame) container;
		// The container must be a ContainerGame; it is stored before loadView builds the views.
		loadView();
	}

	@Override
	protected void updateState() {
		super.updateState();

		// Minutes and seconds fill the format in that order, each zero-padded by "00". 125 gives
		// "02" and "05".
		int totalSeconds = _gameContainer.getTimeLeft();
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;

		if (_labelPoints != null || _labelTime != null) {
			_labelPoints.setText(String.format(MainActivity.getSharedActivity().getResources().getString(R.string.GamePoints), _gameContainer.getPoints()));
			_labelTime.setText(String.format(MainActivity.getSharedActivity().getResources().getString(R.string.GameTime), _decimalformat.format(minutes), _decimalformat.format(seconds)));
		}

		// Running out of time marks the game Completed, but only while a timer exists.
		if (totalSeconds <= 0 && _gameTimer != null) {
			_gameContainer.setState(ContainerGameStates.Completed);
		}

		if (_buttonStart != null) {
			// The start button shows only when a start command exists and can execute now.
			_buttonStart.setVisibility(_gameContainer.getStartCommand() != null && _gameContainer.getStartCommand().canExecute(null).booleanValue() ? View.VISIBLE : View.GONE);
		}
	}

	public void updateGameState() {
		// Any state other than Running cancels and drops both timer and task.
		if (_gameContainer.getState() != ContainerGameStates.Running) {
			if (_gameTimer != null) {
				_gameTimer.cancel();
				_gameTimer = null;
			}

			if (_gameTimerTask != null) {
				_gameTimerTask.cancel();
				_gameTimerTask = null;
			}
		} else if (_gameTimer != null) {
			// Already running with a timer, so returning here avoids scheduling a second timer on
			// repeated Running updates.
			return;
		}

		switch (_gameContainer.getState()) {
			case Running: {
				_gameTimerTask = new GameTimerTask();
				_gameTimerTask.setGame(_gameContainer);
				_gameTimer = new Timer();
				// The first tick comes after 20 ms, then one every 20 ms.
				_gameTimer.schedule(_gameTimerTask, _gameTimerInterval, _gameTimerInterval);
			}

			// The Running case falls through to here, which does nothing.
			default:
				break;
		}
	}

	public void onClick(View button) {
		super.onClick(button);
		if (button == _buttonStart) {
			_gameContainer.getStartCommand().execute(null);
		}
	}

	public void addGameItem(GameItem item) {
		GameItemView itemView = new GameItemView(item, getContext());
		_gameView.addView(itemView);

		itemView.getWidth();
		Drawable greyDiamond = getResources().getDrawable(R.drawable.diamond_grey);
		// The grey diamond's minimum width serves as the item width for every color.
		int diamondWidth = greyDiamond.getMinimumWidth();

		float center = diamondWidth / 2;
		// % binds before -, so with a 1080 px screen, a 100 px diamond and a random remainder of
		// 700 the x is 50 + (700 - 100) = 650, before the score band may clamp it.
		float calculatedXPos = changeXCenterPosition(center + (Math.abs(_random.nextInt()) % Styles.screenWidth() - diamondWidth), itemView);

		itemView.setX(calculatedXPos);
	}

	public void removeGameItem(GameItem item) {
		for (int i = 0; i < _gameView.getChildCount(); i++) {
			GameItemView itemView = (GameItemView) _gameView.getChildAt(i);
			// Matched by identity; only the first matching view is removed.
			if (itemView.getItem() == item) {
				_gameView.removeView(itemView);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent e) {
		final int action = MotionEventCompat.getActionMasked(e);

		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				// Centers the catcher on the finger's raw x, clamped to 0 .. screenWidth - width:
				// with a 1080 px screen and a 200 px catcher, x 50 gives 0, x 1050 gives 880, and
				// x 500 gives 400.
				if (e.getRawX() - view.getWidth() / 2.0f < 0) {
					view.setX(0);
				} else if (e.getRawX() - view.getWidth() / 2.0f > Styles.screenWidth() - view.getWidth()) {
					view.setX(Styles.screenWidth() - view.getWidth());
				} else {
					view.setX(e.getRawX() - view.getWidth() / 2.0f);
				}
				view.bringToFront();
				break;
			}
		}

		// Consuming every event, ACTION_DOWN included, keeps the gesture's later move events
		// coming to this listener.
		return true;
	}

	public void load() {
		super.load();
		getNavigationView().getTitleLabel().setText(R.string.GameNavigationTitle);

		_gameContainer.addPropertyChangeListener(this);
		_gameContainer.getItems().addListener(this);

		// Starts the timer at once if the game is already Running.
		updateGameState();
	}

	public void hide() {
		super.hide();
		_gameContainer.removePropertyChangeListener(this);
		_gameContainer.getItems().removeListener(this);
		// Replacing with an empty collection removes every item view and adds none.
		observableCollectionDidReplaceObjects(new ObservableCollection<Object>(), null, null);

		// Dropped as well as cancelled, so updateGameState starts a new timer when a running game loads again.
		if (_gameTimer != null) {
			_gameTimer.cancel();
			_gameTimerTask.cancel();
			_gameTimer = null;
			_gameTimerTask = null;
		}
	}

	@Override
	public void loadView() {
		super.loadView();

		_scrollView.setClickable(false);

		// The helpers attach texts and buttons to a parent already, so each one is detached and
		// re-added here with RelativeLayout rules; a view that has a parent cannot be added again.
		_labelPoints = addText(null);
		// The id lets _gameView be placed below this label.
		_labelPoints.setId(Styles.getUniqueId());
		_labelPoints.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams pointsLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pointsLayout.setMargins(Styles.marginDefault(), Styles.marginDefault(), 0, 0);
		pointsLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((ViewGroup) _labelPoints.getParent()).removeView(_labelPoints);
		addView(_labelPoints, pointsLayout);

		_labelTime = addText(null);
		_labelTime.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams timeLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timeLayout.setMargins(0, Styles.marginDefault(), Styles.marginDefault(), 0);
		((ViewGroup) _labelTime.getParent()).removeView(_labelTime);
		addView(_labelTime, timeLayout);

		Drawable drawable = getResources().getDrawable(R.drawable.bg_ground);
		_hitZoneView = new View(getContext());
		_hitZoneView.setBackgroundDrawable(drawable);
		// A ground strip across the bottom, as tall as its drawable.
		RelativeLayout.LayoutParams hitZoneLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, drawable.getMinimumHeight());
		hitZoneLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(_hitZoneView, hitZoneLayout);

		RelativeLayout.LayoutParams gameViewLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		gameViewLayout.addRule(RelativeLayout.BELOW, _labelPoints.getId());

		_gameView = new RelativeLayout(getContext());
		addView(_gameView, gameViewLayout);

		_buttonStart = addButton(R.string.GameStart, R.drawable.bg_button);
		((ViewGroup) _buttonStart.getParent()).removeView(_buttonStart);
		RelativeLayout.LayoutParams startButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		startButtonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		startButtonLayout.leftMargin = Styles.marginDefaultHalf();
		startButtonLayout.rightMargin = Styles.marginDefaultHalf();
		addView(_buttonStart, startButtonLayout);

		_movingView = new RelativeLayout(getContext());
		Drawable rays = getResources().getDrawable(R.drawable.icon_rays);
		Drawable lore = getResources().getDrawable(R.drawable.lore);

		ImageView imageRays = new ImageView(getContext());
		imageRays.setImageDrawable(rays);
		imageRays.setAdjustViewBounds(true);
		imageRays.setScaleType(ScaleType.FIT_XY);
		imageRays.setVisibility(View.INVISIBLE);

		// The rays are as wide as the catcher image and start hidden.
		RelativeLayout.LayoutParams layoutRays = new RelativeLayout.LayoutParams(lore.getMinimumWidth(), LayoutParams.WRAP_CONTENT);
		// showCatchAnimation finds the rays image through this tag.
		_movingView.setTag(imageRays);
		_movingView.addView(imageRays, layoutRays);

		_lore = new ImageView(getContext());
		_lore.setImageDrawable(lore);
		RelativeLayout.LayoutParams loreLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The catcher image starts half the rays' height down, inside the same box as the rays.
		loreLayout.topMargin = rays.getMinimumHeight() / 2;
		_movingView.addView(_lore, loreLayout);
		_movingView.setOnTouchListener(this);
		// Puts the catcher's left edge at the horizontal center of the screen.
		_movingView.setX(Styles.screenWidth() / 2);
		// Before layout the view's top is 0, so this gives a vertical offset of marginBig minus
		// the ground height from the bottom-aligned place.
		_movingView.setY(Styles.marginBig() - drawable.getMinimumHeight());

		RelativeLayout.LayoutParams movingViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		movingViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Added last, so it is drawn above the items and the start button.
		addView(_movingView, movingViewLayout);
	}

	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Any change from the game container refreshes the labels and the start button; only a
		// "state" change can start or stop the timer.
		if (event.getSource() == _gameContainer) {
			updateState();
			if (event.getPropertyName().equals("state")) {
				updateGameState();
			}
		}
	}

	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
		addGameItem((GameItem) object);
	}

	@Override
	public void observableCollectionDidAddObjects(ObservableCollection<Object> collection, Collection<? extends Object> objects) {

	}

	@Override
	public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
		removeGameItem((GameItem) object);
	}

	@Override
	public void observableCollectionDidReplaceObjects(ObservableCollection<Object> collection, Collection<? extends Object> from, Collection<? extends Object> to) {
		// Items are collected first because removing views shifts the child indices; after that
		// every entry of collection is added, and the from and to arguments go unused.
		int count = _gameView.getChildCount();
		GameItem[] itemArray = new GameItem[count];

		int i = 0;
		for (i = 0; i < count; i++) {
			GameItemView itemView = (GameItemView) _gameView.getChildAt(i);
			itemArray[i] = itemView.getItem();
		}

		for (i = 0; i < count; i++) {
			removeGameItem(itemArray[i]);
		}

		for (Object object : collection) {
			addGameItem((GameItem) object);
		}
	}

	@Override
	public void observableCollectionDidClear(ObservableCollection<Object> collection) {

	}
}
