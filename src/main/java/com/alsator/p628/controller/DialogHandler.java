/*
 * Gives each opened container a command that opens a dialog, and gives the visible dialog a
 * command that closes it. Both are RelayCommands that call back into this handler for their
 * can-execute and execute checks. It listens to the model's properties and to the
 * opened-containers stack. A push creates the pushed container's command and a pop disposes it,
 * while each change of visibleDialog disposes the old dialog's close command and builds one for
 * the new dialog.
 */
package com.alsator.p628.controller;

import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;

public class DialogHandler extends BaseHandler {

    public DialogHandler() {
        _model.addPropertyChangeListener(this);
        _model.getOpenedContainers().addListener(this);

        // A dialog that is already visible when the handler is built gets its close command here,
        // since no visibleDialog change will arrive for it.
        initializeDialog(_model.getVisibleDialog());
    }

    @Override
    public void dispose() {
        _model.removePropertyChangeListener(this);
        _model.getOpenedContainers().removeListener(this);

        super.dispose();
    }

    private void initializeContainer(ContainerBase container) {
        container.setDialogCommand(new RelayCommand(container, this));
    }
    /**
     * Only disposes the command; the container still holds the reference afterwards.
     */
    private void disposeContainer(ContainerBase container) {
        if (container.getDialogCommand() != null)
            container.getDialogCommand().dispose();
    }

    private void initializeDialog(DialogBase dialog) {
        if (dialog != null)
            dialog.setCloseCommand(new RelayCommand(dialog, this));
    }
    private void disposeDialog(DialogBase dialog) {
        if (dialog != null && dialog.getCloseCommand() != null)
            dialog.getCloseCommand().dispose();
    }

    /**
     * Opening is allowed only while no dialog is shown and the parameter is a DialogBase. Closing
     * is allowed only while the command's own dialog is the visible one. The close test sits in
     * the else branch of the ContainerBase test, so it is reached only for an object that is both
     * a container and a dialog.
     */
    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
        if (command.getObject() instanceof ContainerBase) {
            ContainerBase containerBase = ((ContainerBase)command.getObject());
            if (command == containerBase.getDialogCommand()) {
                return this._model.getVisibleDialog() == null && parameter instanceof DialogBase;
            } else {
                if (command.getObject() instanceof DialogBase) {
                    DialogBase dialog = (DialogBase)command.getObject();
                    if (command == dialog.getCloseCommand()) {
                        return this._model.getVisibleDialog() == dialog;
                    }
                }
            }
        }

        return false;
    }
    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter) {
        if (command.getObject() instanceof ContainerBase) {
            ContainerBase containerBase = ((ContainerBase)command.getObject());
            if (command == containerBase.getDialogCommand()) {
                // Setting the visible dialog fires a visibleDialog change, and propertyChange then
                // gives the new dialog its close command.
                this._model.setVisibleDialog((DialogBase)parameter);
            }

            if (command.getObject() instanceof DialogBase) {
                DialogBase dialog = (DialogBase)command.getObject();
                if (command == dialog.getCloseCommand()) {
                    this._model.setVisibleDialog(null);
                }
            }
        }
    }

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        super.stackDidPushObject(stack, object);

        initializeContainer(object);
    }
    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        super.stackDidPopObject(stack, object);

        disposeContainer(object);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Disposing before initializing releases the outgoing dialog's close command even when the
        // new value is null, as on the close path.
        if (evt.getPropertyName().equals("visibleDialog")) {
            disposeDialog((DialogBase)evt.getOldValue());
            initializeDialog((DialogBase)evt.getNewValue());
        }
    }
}
