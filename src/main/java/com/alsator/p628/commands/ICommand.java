package com.alsator.p628.commands;

/**
 * ICommand is the base for all commands.
 */
public interface ICommand
{
    /**
     * We call this when we no longer need this ICommand instance
     */
    void dispose();

    /**
     * We call this to the determine if the command is available to be executed
     *
     * @return True if the command can be executed
     */
    Boolean canExecute(Object parameter);

    /**
     * We call this to perform the requested action
     */
    void execute(Object parameter);

    /**
     * We call this to set a new listener for the event of a change in the commands canExecute
     *
     * @param aListener The listener to inform about command status changes
     */
    void setListener(ICommandListener aListener);

    /**
     * Represents the command listener.
     */
    public static interface ICommandListener
    {
        /**
         * We call this when the ICommand status of "canExecute" changes
         *
         * @param command The affected command
         */
        void commandCanExecuteChanged(ICommand command);
    }
}
