package com.alsator.p628.commands;

import android.content.Context;

import com.alsator.p628.MainActivity;
import com.alsator.p628.model.Model;

/**
 * Base implementation of a command which can never be executed.
 */
public class BaseCommand implements ICommand
{
    /**
     * Reference to the model implementation
     */
    protected Model _model;

    /**
     * Reference to the listener of this command.
     * The listener will be informed about canExecute status changes.
     */
    private ICommandListener _listener;

    /**
     * Default Constructor.
     */
    public BaseCommand()
    {
        // The model singleton is captured once, at construction.
        _model = Model.getInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {
        // After dispose, canExecute changes reach no listener.
        _model = null;
        _listener = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean canExecute(Object parameter)
    {
        // The base command is never executable; subclasses decide.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Object parameter)
    {
    }

    /**
     * Procedure to execute the _listener callback
     */
    protected void trigerCanExecuteChanged()
    {
        // Does nothing when no listener is set.
        if (_listener != null)
        {
            _listener.commandCanExecuteChanged(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setListener(ICommandListener aListener)
    {
        _listener = aListener;
    }

    /**
     * Returns the context of this command (meaning a reference to the MainActivity instance)
     */
    protected Context getContext()
    {
        // Null before the first MainActivity is created.
        return MainActivity.getSharedActivity();
    }
}
