/*
 * Builds the application's handler set and forwards the activity lifecycle to it. The constructor
 * makes sure the files directory exists and pushes a main menu container onto the opened-container
 * stack before creating the sub-handlers. Because of that order, each handler's base constructor
 * sees the main menu already on the stack and passes it to its own stackDidPushObject. Each
 * lifecycle call runs the base version first and then each sub-handler in creation order.
 */
package com.alsator.p628.controller;

import com.alsator.p628.globals.Globals;
import com.alsator.p628.valueObjects.ContainerMainMenu;

import java.util.ArrayList;

/**
 * Main controller object of the application. The controller itself provides the basic
 * initialization operations. In addition to that it holds references to all sub-handlers.
 *
 * @see com.alsator.p628.model.Model
 * @see com.alsator.p628.view.BaseView
 */
public class Controller extends BaseHandler {
    /**
     * Sub-handlers
     */
    private ArrayList<BaseHandler> _handlers;

    /**
     * Default Constructor.
     */
    public Controller() {
        super();

        // mkdirs also creates any missing parent directories of the files directory.
        if (!Globals.directoryFiles().exists())
            Globals.directoryFiles().mkdirs();

        // Create MainMenu

        _model.getOpenedContainers().push(new ContainerMainMenu());

        // Create all handlers

        _handlers = new ArrayList<BaseHandler>();
        // Lifecycle calls reach the handlers in the order of this list.
        _handlers.add(new WebHandler());
        _handlers.add(new NavigationHandler());
        _handlers.add(new DialogHandler());
        _handlers.add(new LoginHandler());
        _handlers.add(new ContactsHandler());
        _handlers.add(new ServiceHandler());
        _handlers.add(new CalendarHandler());
        _handlers.add(new PharmaciesHandler());
        _handlers.add(new MessageHandler());
        _handlers.add(new GameHandler());
    }

    @Override
    public void dispose() {
        // Each handler releases its own bindings, then the list is cleared and set to null, so
        // dispose is meant to be the controller's last call.
        for (BaseHandler handler : _handlers)
            handler.dispose();

        _handlers.clear();
        _handlers = null;
    }

    @Override
    public void applicationDidStart() {
        // The base implementation does nothing, so this call and the ones in the other lifecycle
        // methods only keep the base-first order.
        super.applicationDidStart();

        for (BaseHandler handler : _handlers)
            handler.applicationDidStart();
    }

    @Override
    public void applicationDidResume() {
        super.applicationDidResume();

        for (BaseHandler handler : _handlers)
            handler.applicationDidResume();
    }

    @Override
    public void applicationDidPause() {
        super.applicationDidPause();

        for (BaseHandler handler : _handlers)
            handler.applicationDidPause();
    }

    @Override
    public void applicationDidStop() {
        super.applicationDidStop();

        for (BaseHandler handler : _handlers)
            handler.applicationDidStop();
    }
}
