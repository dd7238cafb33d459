package com.alsator.p628.controller;

import android.content.Context;

import com.alsator.p628.MainActivity;
import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.model.Database;
import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ObservableCollection;
import com.alsator.p628.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * This class represents a basic implementation of a handler in our MVC model.
 * It provides the base observers for model changes and implements the possibility to provide a basic
 * initialization of handlers and object sharing in this handler context.
 *
 * This class is intended to be used only as the super class for other handlers.
 *
 * @see com.alsator.p628.model.Model
 * @see com.alsator.p628.view.BaseView
 */
public class BaseHandler implements
        ObservableStack.IObservableStackListener<ContainerBase>, PropertyChangeListener,
        ObservableCollection.IObservableCollectionListener<Object>, RelayCommand.IRelayCommandListener
{
    /**
     * Reference to the central model object
     */
    protected Model _model;

    /**
     * Reference to the central database object
     */
    protected Database _database;

    /**
     * Default Constructor
     */
    public BaseHandler()
    {
        // The subclass listener fields are still unset while this constructor runs.
        _model = Model.getInstance();
        _database = Database.getInstance();

        // Replays a push for every container already open, so a handler created late still
        // initializes them. This runs inside the base constructor, so subclass overrides execute
        // before the subclass constructor body.
        for (ContainerBase container: _model.getOpenedContainers())
            stackDidPushObject(_model.getOpenedContainers(), container);
    }

    /**
     * Call when this handler is no longer needed
     */
    public void dispose()
    {
        // Only the model is cleared here. Subclasses must remove their own listeners before
        // calling this, while _model is still set.
        _model = null;
    }

    /**
     * Creates a guid
     */
    protected String createGUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Is called when the application has started
     */
    public void applicationDidStart()
    {
    }

    /**
     * Is called when the application has resumed
     */
    public void applicationDidResume()
    {
    }

    /**
     * Is called when the application has paused
     */
    public void applicationDidPause()
    {
    }

    /**
     * Is called when the application has stopped
     */
    public void applicationDidStop()
    {
    }

    /**
     * Returns the context of this handler
     */
    protected Context getContext()
    {
        // Null before the first MainActivity is created.
        return MainActivity.getSharedActivity();
    }

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
    {
        // By default the handler refuses every relay command.
        return false;
    }

    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter)
    {
    }

    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
    {
    }

    @Override
    public void observableCollectionDidAddObjects(ObservableCollection<Object> collection, Collection<? extends Object> objects)
    {
    }

    @Override
    public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object)
    {
    }

    @Override
    public void observableCollectionDidReplaceObjects(ObservableCollection<Object> collection, Collection<? extends Object> oldObjects, Collection<? extends Object> newObjects)
    {
    }

    @Override
    public void observableCollectionDidClear(ObservableCollection<Object> collection)
    {
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
    }

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object)
    {
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object)
    {
    }

    @Override
    public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> removedObjects)
    {
        // A pop-to is reported as one pop per removed container, in list order.
        for (ContainerBase container: removedObjects)
            stackDidPopObject(stack, container);
    }

    @Override
    public void stackDidClear(ObservableStack<ContainerBase> stack)
    {
    }
}
