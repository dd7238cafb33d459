/*
 * Supplies back, home and select navigation to every container on the opened-container stack and
 * attaches the current user to each. Containers already on the stack when the handler is built are
 * set up at once, later ones on push, and their commands are disposed on pop. A command is created
 * or disposed here only when it is missing or its listener is this handler or none, so commands
 * bound by another handler stay untouched.
 */
package com.alsator.p628.controller;

import com.alsator.p628.commands.ICommand;
import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerUser;
import com.alsator.p628.valueObjects.ObservableStack;

public class NavigationHandler extends BaseHandler {
    public NavigationHandler() {
        super();

        // Handle Menu
        _model.getOpenedContainers().addListener(this);
        for (final ContainerBase container : _model.getOpenedContainers()) initializeContainer(container);
    }

    @Override
    public void dispose() {

        // Handle Menu
        _model.getOpenedContainers().removeListener(this);

        super.dispose();
    }

    private void initializeContainer(ContainerBase Container) {

        Container.setUser(_model.getCurrentUser());

        if (Container.getBackCommand() == null || CheckIfCommandIsHandleable(Container.getBackCommand())) Container.setBackCommand(new RelayCommand(Container, this));

        if (Container.getHomeCommand() == null || CheckIfCommandIsHandleable(Container.getHomeCommand())) Container.setHomeCommand(new RelayCommand(Container, this));

        if (Container.getSelectCommand() == null || CheckIfCommandIsHandleable(Container.getSelectCommand())) Container.setSelectCommand(new RelayCommand(Container, this));
    }

    private void disposeContainer(ContainerBase Container) {

        if (Container.getBackCommand() != null && CheckIfCommandIsHandleable(Container.getBackCommand())) Container.getBackCommand().dispose();
        if (Container.getHomeCommand() != null && CheckIfCommandIsHandleable(Container.getHomeCommand())) Container.getHomeCommand().dispose();
        if (Container.getSelectCommand() != null && CheckIfCommandIsHandleable(Container.getSelectCommand())) Container.getSelectCommand().dispose();
    }

    /**
     * A command counts as this handler's when its listener is null or this handler; the cast
     * requires every command to be a RelayCommand.
     */
    private boolean CheckIfCommandIsHandleable(ICommand Command) {

        return (Command != null && (((RelayCommand)Command).getListener() == null || ((RelayCommand)Command).getListener() == this));
    }

    /**
     * Home and back are enabled only when something lies above the bottom container. Select is
     * enabled for a container instance unless it is already on top, and for a class unless the top
     * container has exactly that class.
     */
    @Override
    public boolean relayCommandCanExecute(RelayCommand Command, Object Parameter) {

        final ContainerBase Container = (ContainerBase)Command.getObject();
        boolean bReturn;

        if (Command == Container.getHomeCommand()) {

            bReturn = (_model.getOpenedContainers().size() > 1);

        } else if (Command == Container.getBackCommand()) {

            bReturn = (_model.getOpenedContainers().size() > 1);

        } else if (Command == Container.getSelectCommand()) {

            if (Parameter == null) {

                bReturn = false;

            } else if (Parameter instanceof ContainerBase) {

                bReturn = (Parameter != _model.getOpenedContainers().peek());

            } else if (Parameter instanceof Class) {

                bReturn = (_model.getOpenedContainers().peek().getClass() != Parameter);

            } else {

                bReturn = false;
            }

        } else {

            bReturn = false;
        }

        return bReturn;
    }

    @Override
    public void relayCommandExecute(RelayCommand Command, Object Parameter) {

        final ContainerBase Container = (ContainerBase)Command.getObject();

        if (Command == Container.getHomeCommand()) {

            // With two containers a single pop reaches the bottom; with more, popTo unwinds to the
            // first container.
            if (_model.getOpenedContainers().size() == 2) _model.getOpenedContainers().pop();
            else _model.getOpenedContainers().popTo(_model.getOpenedContainers().get(0));

        } else if (Command == Container.getBackCommand()) {

            _model.getOpenedContainers().pop();

        } else if (Command == Container.getSelectCommand()) {

            ContainerBase containerBase = null;

            if (Parameter instanceof ContainerBase) {

                containerBase = (ContainerBase)Parameter;

            } else {

                // A class parameter first reuses an open container of exactly that class by
                // popping back to it, so an open screen is returned to rather than pushed again.
                Class<?> cls = (Class<?>)Parameter;

                for (final ContainerBase container : _model.getOpenedContainers()) {

                    if (container.getClass() == cls) {

                        _model.getOpenedContainers().popTo(container);

                        return;
                    }
                }

                // The user container is not instantiated: the current user is pushed.
                if (cls == ContainerUser.class) {

                    containerBase = _model.getCurrentUser();

                } else {

                    // Other classes are created through their no-argument constructor; on failure
                    // the trace is printed and nothing is pushed.
                    try {

                        containerBase = (ContainerBase)cls.newInstance();

                    } catch (Exception eException) {

                        eException.printStackTrace();
                    }
                }
            }

            if (containerBase != null) _model.getOpenedContainers().push(containerBase);
        }
    }

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> Stack, ContainerBase containerBase) {

        super.stackDidPushObject(Stack, containerBase);

        // Every pushed container is set up, whatever its type, so each one gets the current user
        // and the navigation commands.
        initializeContainer(containerBase);
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> Stack, ContainerBase containerBase) {

        super.stackDidPopObject(Stack, containerBase);

        // Only commands this handler owns are disposed, so those another handler has rebound stay
        // for that handler to dispose.
        disposeContainer(containerBase);
    }
}
