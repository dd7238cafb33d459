package com.alsator.p628.commands;

/**
 * Command relaying "canExecute" and "execute" to a listener.
 * They are managed by handlers and executed in other object contexts.
 */
public class RelayCommand extends BaseCommand
{
    /**
     * Reference to the object the RelayCommand belongs to
     */
    private Object _object;

    /**
     * The listener deciding on and performing the execution of the RelayCommand
     */
    private IRelayCommandListener _listener;

    /**
     * Basic Constructor.
     *
     * @see RelayCommand
     *
     * @param anObject   The object this RelayCommand belongs to
     * @param aListener  The object which is called by "canExecute" and "execute"
     */
    public RelayCommand(Object anObject, IRelayCommandListener aListener)
    {
        // The relay listener lives in its own field, separate from the private change listener in
        // BaseCommand.
        super();
        _object = anObject;
        _listener = aListener;
    }

    /**
     * See super implementation
     */
    @Override
    public void dispose()
    {
        // With the relay listener cleared, canExecute returns false and execute does nothing, so a
        // disposed command stays inert.
        _listener = null;
        super.dispose();
    }

    /**
     * Implementation of canExecute
     */
    @Override
    public Boolean canExecute(Object aParameter)
    {
        return _listener != null ? _listener.relayCommandCanExecute(this, aParameter) : false;
    }

    /**
     * Implementation of execute
     */
    @Override
    public void execute(Object aParameter)
    {
        // The base execute does nothing; it is kept only to follow the call chain.
        super.execute(aParameter);
        if (_listener != null)
        {
            _listener.relayCommandExecute(this, aParameter);
        }
    }

    /**
     * Marked as public to allow invocation of this method from the handlers
     */
    @Override
    public void trigerCanExecuteChanged()
    {
        // Widens the base method from protected to public so handlers can signal changes.
        super.trigerCanExecuteChanged();
    }

    public IRelayCommandListener getListener()
    {
        return _listener;
    }

    /**
     * This is an overload, not an override. setListener(ICommandListener) sets the
     * canExecute-changed listener, while this one sets the listener that decides and performs
     * execution.
     */
    public void setListener(IRelayCommandListener anIRelayCommandListener)
    {
        _listener = anIRelayCommandListener;
    }

    /**
     * Handlers use this object to tell which container a command belongs to.
     */
    public Object getObject()
    {
        return _object;
    }

    public void setObject(Object anObject)
    {
        _object = anObject;
    }

    /**
     * Represents the listener. This listener defines the execute routine of a command
     */
    public static interface IRelayCommandListener
    {
        /**
         * Defines whether to execute a command or not
         *
         * @param command   The command instance to be checked
         * @param parameter An optional parameter
         * @return True if the command can be executed. False otherwise.
         */
        boolean relayCommandCanExecute(RelayCommand command, Object parameter);

        void relayCommandExecute(RelayCommand command, Object parameter);
    }
}
