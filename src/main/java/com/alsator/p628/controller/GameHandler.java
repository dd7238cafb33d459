/*
 * Runs a timed catch game for the ContainerGame on top of the opened-containers stack. Pushing a
 * game gives it start, stop, hit and miss commands and resets it. Its state property then drives
 * updateGameState, which resets the game, starts a one-second timer, pauses it, or ends the game
 * with an alert. Each tick is posted back through an Android Handler, takes a second off the clock
 * and adds an item up to a cap set by the points. Hit and miss commands score an item and replace
 * it. The timer and its task are shared fields that pause, completion and stack changes cancel.
 */
package com.alsator.p628.controller;

import android.app.AlertDialog;
import android.os.Handler;

import com.alsator.p628.MainActivity;
import com.alsator.p628.R;
import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerGame;
import com.alsator.p628.valueObjects.GameItem;
import com.alsator.p628.valueObjects.ObservableCollection;
import com.alsator.p628.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameHandler extends BaseHandler {

    /**
     * Both are replaced on each move to Running; a cancelled Timer cannot be scheduled again, so
     * Running builds a new one instead of reusing the old.
     */
    private Timer _gameTimer;
    private GameTimerTask _gameTimerTask;

    private Random random = new Random();
    /**
     * Built with no looper argument, so it posts to the thread that constructs this handler; timer
     * ticks run there rather than on the Timer's own thread.
     */
    private Handler _mTimeHandler = new Handler();
    /**
     * In milliseconds: the first tick comes after one second and then one per second, each taking
     * one from timeLeft.
     */
    public final int _gameTimerInterval = 1000;

    public GameHandler() {
        _model.getOpenedContainers().addListener(this);
    }

    @Override
    public void dispose() {
        _model.getOpenedContainers().removeListener(this);
        if (_gameTimer != null)
            _gameTimer.cancel();

        super.dispose();
    }

    public void updateGameState(ContainerGame game) {
        switch(game.getState()) {
            case Starting:
                // A fresh game has no items, no points and sixty seconds on the clock; items
                // appear only once ticks or hits add them.
                game.getItems().replace(new ObservableCollection<GameItem>());
                game.setPoints(0);

                game.setTimeLeft(60);
                break;
            case Running:
                _gameTimerTask = new GameTimerTask();
                _gameTimerTask.setGame(game);
                _gameTimer = new Timer();
                _gameTimer.schedule(_gameTimerTask, _gameTimerInterval, _gameTimerInterval);
                break;
            case Paused:
                // Pausing stops both the timer and the task; resuming goes through Running, which
                // schedules a new task that counts on from the current timeLeft.
                _gameTimer.cancel();
                _gameTimerTask.cancel();
                break;
            case Completed:
                _gameTimer.cancel();
                _gameTimerTask.cancel();
                _gameTimerTask = null;

                // Show dialog when the game is completed.
                String alertText = String.format(MainActivity.getSharedActivity().getResources().getString(R.string.GameAlertText), game.getPoints());
                // The alert only closes itself; the game stays Completed until the start command
                // runs it again.
                new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.GameAlertTitle)
                        .setMessage(alertText)
                        .setNeutralButton(R.string.GameAlertCloseButton, null)
                        .show();

                break;
        }
    }

    public void addGameItem(ContainerGame game) {
        // Max items ...
        if (game.getItems().size() < getMaximalGameItemsforGamePoints(game.getPoints())) {
            GameItem gameItem = new GameItem();

            // 2/3 chance for a single item, 1/3 for a double item (orange and blue 1/6 each)
            int color = Math.abs(random.nextInt()) % 6;
            // For example, a draw of 0 or 1 gives a Double and 2 to 5 gives a Single; the same
            // draw picks the Double's color below.
            gameItem.setType(color < 2 ? ContainerGame.ContainerGameItemTypes.Double : ContainerGame.ContainerGameItemTypes.Single);
            if (gameItem.getType() == ContainerGame.ContainerGameItemTypes.Single) {
                // Equal chance for each color for the single items ...
                gameItem.setColor(ContainerGame.ContainerGameItemColors.values()[Math.abs(random.nextInt()) % 4]);
            } else {
                // A draw of 0 gives Orange and 1 gives Blue, so a hit on a Double is worth 2 or 10
                // seconds.
                gameItem.setColor(color == 0 ? ContainerGame.ContainerGameItemColors.Orange : ContainerGame.ContainerGameItemColors.Blue);
            }

            gameItem.setStillCatchable(true);

            game.getItems().add(gameItem);
        }
    }

    /**
     * Caps the number of items on screen by points, one more per hundred. For example, 100 points
     * give 5, 150 give 6 and 450 give 9, anything above 500 gives 10, and zero or negative points
     * fall through to 5.
     */
    private int getMaximalGameItemsforGamePoints(int points) {
        if(points > 100 && points <= 200) {
            return 6;
        } else if(points > 200 && points <= 300) {
            return 7;
        } else if(points > 300 && points <= 400) {
            return 8;
        } else if(points > 400 && points <= 500) {
            return 9;
        } else if(points > 500) {
            return 10;
        }

        return 5;
    }

    /**
     * Calling disposeGame first releases any commands and timer left from an earlier setup, as
     * when a game underneath is shown again after a pop.
     */
    private void initializeGame(ContainerGame game) {
        disposeGame(game);

        game.setStartCommand(new RelayCommand(game, this));
        game.setStopCommand(new RelayCommand(game, this));
        game.setItemHitCommand(new RelayCommand(game, this));
        game.setItemMissCommand(new RelayCommand(game, this));

        game.setItems(new ObservableCollection<Object>());
        // - force initialization of the game ...
        game.setState(ContainerGame.ContainerGameStates.Starting);
        // The listener is added only after this, so the change to Starting does not reach
        // propertyChange and the reset has to be run directly.
        updateGameState(game);

        game.addPropertyChangeListener(this);
    }
    public void disposeGame(ContainerGame game) {
        game.removePropertyChangeListener(this);

        if (game.getStartCommand() != null)
            game.getStartCommand().dispose();
        if (game.getStopCommand() != null)
            game.getStopCommand().dispose();
        if (game.getItemHitCommand() != null)
            game.getItemHitCommand().dispose();
        if (game.getItemMissCommand() != null)
            game.getItemMissCommand().dispose();

        // Cancels the shared timer whichever game started it, and clears the field so later checks
        // see no running clock.
        if (_gameTimer != null)
            _gameTimer.cancel();
        _gameTimer = null;
    }

    @Override
    public void applicationDidPause() {
        super.applicationDidPause();

        // A running game on top pauses with the app and runs on when it resumes, keeping its
        // points and time left.
        switchTopGameState(ContainerGame.ContainerGameStates.Running, ContainerGame.ContainerGameStates.Paused);
    }

    @Override
    public void applicationDidResume() {
        super.applicationDidResume();

        switchTopGameState(ContainerGame.ContainerGameStates.Paused, ContainerGame.ContainerGameStates.Running);
    }

    /**
     * Acts only on the top container, and only when it is a game in the from state; in every other
     * case the call does nothing.
     */
    private void switchTopGameState(ContainerGame.ContainerGameStates from, ContainerGame.ContainerGameStates to) {
        ContainerBase container = _model.getOpenedContainers().peek();
        if (container instanceof ContainerGame && ((ContainerGame)container).getState() == from)
            ((ContainerGame)container).setState(to);
    }

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
        if (command.getObject() instanceof ContainerGame) {
            ContainerGame game = (ContainerGame)command.getObject();
            if (command == game.getStartCommand()) {
                // Start is allowed in every state but Running, so a paused or completed game can
                // be restarted; stop is allowed only while Running.
                return game.getState() != ContainerGame.ContainerGameStates.Running;
            } else if (command == game.getStopCommand()) {
                return game.getState() == ContainerGame.ContainerGameStates.Running;
            } else if (command == game.getItemHitCommand() || command == game.getItemMissCommand()) {
                // Hit and miss need the item still in the game's list, so a second report for an
                // item already removed is refused.
                return game.getItems().contains(parameter);
            }
        }

        return false;
    }
    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter) {
        if (command.getObject() instanceof ContainerGame) {
            ContainerGame game = (ContainerGame)command.getObject();
            if (command == game.getStartCommand()) {
                // Make sure it forces an update ...
                game.setState(ContainerGame.ContainerGameStates.Starting);
                // The Starting step resets items, points and clock before Running starts the
                // timer.
                game.setState(ContainerGame.ContainerGameStates.Running);
            } else if (command == game.getStopCommand()) {
                game.setState(ContainerGame.ContainerGameStates.Completed);
            } else if (command == game.getItemHitCommand() || command == game.getItemMissCommand()) {
                GameItem item = (GameItem)parameter;

                // Worked example: a hit on a Single Gray adds 5 points, a hit on a Double Blue
                // adds 10 seconds, and any miss adds 0 either way.
                int points = 0;
                switch (item.getColor()) {
                    case Green:
                        points = 1;
                        break;
                    case Orange:
                        points = 2;
                        break;
                    case Gray:
                        points = 5;
                        break;
                    case Blue:
                        points = 10;
                        break;
                    default: break;
                }
                // A missed item is worth nothing.
                if (command == game.getItemMissCommand())
                    points = 0;
                switch (item.getType()) {
                    case Single:
                        game.setPoints(game.getPoints() + points);
                        break;
                    case Double:
                        game.setTimeLeft(game.getTimeLeft() + points);
                        break;
                    default: break;
                }

                // The removal takes the list below the cap, and points only grow here, so
                // addGameItem normally adds a replacement and the item count stays steady.
                game.getItems().remove(parameter);
                addGameItem(game);
            }
        }
    }

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        // A game that comes to the top is reset to Starting with new commands, so it waits for its
        // start command.
        if (object instanceof ContainerGame) {
            initializeGame((ContainerGame)object);
        } else if (_gameTimer != null) {
            // A game covered by another screen stops its clock; it starts anew when shown again.
            _gameTimer.cancel();
        }
    }
    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        // Disposing removes the listener and commands of the game that leaves the stack; the new
        // top is then handled as if it had just been pushed.
        if (object instanceof ContainerGame) {
            disposeGame((ContainerGame)object);
        }

        // Check if there is still an other container ...
        stackDidPushObject(stack, stack.peek());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof ContainerGame) {
            ContainerGame game = (ContainerGame)evt.getSource();
            if (evt.getPropertyName().equals("state")) {
                updateGameState(game);
            } else if (evt.getPropertyName().equals("points")) {
                // Keeps the user's best score: the user's points are raised to the game's whenever
                // the game passes them, and never lowered here.
                if (game.getPoints() > _model.getCurrentUser().getPoints()) {
                    _model.getCurrentUser().setPoints(game.getPoints());
                }
            }
        }
    }

    /**
     * Bound to one game, it uses the outer handler's timer, Handler and addGameItem.
     */
    public class GameTimerTask extends TimerTask {

        private ContainerGame game;

        @Override
        public void run() {
            // Post to the handler so the elapsed logic runs on the handler's thread
            _mTimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    gameTimerElapsed();
                }
            });
        }

        public void setGame(ContainerGame game) {
            this.game = game;
        }

        public ContainerGame getGame() {
            return this.game;
        }

        public void gameTimerElapsed() {
            // For example, at 1 second left a tick brings the clock to 0, cancels it and completes
            // the game; at 5 it brings it to 4 and adds an item.
            game.setTimeLeft(game.getTimeLeft() - 1);
            if (game.getTimeLeft() == 0) {
                // The Completed case cancels the timer again; calling cancel on a Timer more than
                // once has no further effect.
                _gameTimer.cancel();

                game.setState(ContainerGame.ContainerGameStates.Completed);
            } else {
                addGameItem(game);
            }
        }
    }
}
