package com.alsator.p628.valueObjects;

import com.alsator.p628.commands.ICommand;

/**
 * Model for the game screen. State, time left and points notify observers when they change. The
 * start, stop, hit and miss commands are assigned from outside.
 */
public class ContainerGame extends ContainerBase {
    public static final String ContainerGamePropertyState = "state";
    public static final String ContainerGamePropertyTimeLeft = "timeLeft";
    public static final String ContainerGamePropertyPoints = "points";

    public enum ContainerGameStates {
        Starting, Running, Paused, Completed,
    }

    public enum ContainerGameItemColors {
        Green, Orange, Gray, Blue
    }

    public enum ContainerGameItemTypes {
        Single, Double
    }

    private ICommand _startCommand;
    private ICommand _stopCommand;

    private ICommand _itemHitCommand;
    private ICommand _itemMissCommand;

    /**
     * A new game begins in Starting, so calling setState(Starting) on it notifies nothing.
     */
    private ContainerGameStates _state = ContainerGameStates.Starting;
    private int _timeLeft;
    private int _points;

    private ObservableCollection<Object> items = new ObservableCollection<Object>();

    /**
     * @return the _startCommand
     */
    public ICommand getStartCommand() {
        return _startCommand;
    }

    /**
     * @param startCommand
     *            the _startCommand to set
     */
    public void setStartCommand(ICommand startCommand) {
        _startCommand = startCommand;
    }

    /**
     * @return the _stopCommand
     */
    public ICommand getStopCommand() {
        return _stopCommand;
    }

    /**
     * @param stopCommand
     *            the _stopCommand to set
     */
    public void setStopCommand(ICommand stopCommand) {
        _stopCommand = stopCommand;
    }

    /**
     * @return the _itemHitCommand
     */
    public ICommand getItemHitCommand() {
        return _itemHitCommand;
    }

    /**
     * @param itemHitCommand
     *            the _itemHitCommand to set
     */
    public void setItemHitCommand(ICommand itemHitCommand) {
        _itemHitCommand = itemHitCommand;
    }

    /**
     * @return the _itemMissCommand
     */
    public ICommand getItemMissCommand() {
        return _itemMissCommand;
    }

    /**
     * @param itemMissCommand
     *            the _itemMissCommand to set
     */
    public void setItemMissCommand(ICommand itemMissCommand) {
        _itemMissCommand = itemMissCommand;
    }

    /**
     * @return the _state
     */
    public ContainerGameStates getState() {
        return _state;
    }

    /**
     * @param state
     *            the _state to set
     */
    public void setState(ContainerGameStates state) {
        // Setting the current state again does nothing and sends no notification. Observers get
        // null as the old value.
        if (state != _state) {
            _state = state;

            notify(ContainerGamePropertyState, null, state);
        }
    }

    /**
     * @return the _timeLeft
     */
    public int getTimeLeft() {
        return _timeLeft;
    }

    /**
     * @param timeLeft
     *            the _timeLeft to set
     */
    public void setTimeLeft(int timeLeft) {
        // When a tick repeats the same value, no notification is sent.
        if (timeLeft != _timeLeft) {
            _timeLeft = timeLeft;

            notify(ContainerGamePropertyTimeLeft, null, timeLeft);
        }
    }

    /**
     * @return the _points
     */
    public int getPoints() {
        return _points;
    }

    /**
     * @param points
     *            the _points to set
     */
    public void setPoints(int points) {
        if (points != _points) {
            _points = points;

            notify(ContainerGamePropertyPoints, null, points);
        }
    }

    /**
     * @return the items
     */
    public ObservableCollection<Object> getItems() {
        return items;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(ObservableCollection<Object> items) {
        // This swaps the instance without notifying anyone. Listeners added to the previous
        // collection stay on that collection.
        this.items = items;
    }

}
