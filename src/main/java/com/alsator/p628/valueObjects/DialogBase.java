package com.alsator.p628.valueObjects;

import android.view.View;

import com.alsator.p628.commands.ICommand;

/**
 * Base model for dialogs. It carries state, a close command, a source view, and an untyped
 * context.
 */
public class DialogBase extends ContainerBase {
    public final static String StateProperty = "state";

    public static enum States {
        Visible, AutoHide, Saved, Deleted, Cancelled
    }

    private ICommand _closeCommand;

    private Object _context;

    private boolean _isDeletable;

    private String _title;

    /**
     * A dialog does not auto-hide unless this is set to a nonzero value.
     */
    private int _autoHideDuration = 0;
    /**
     * Dialogs start Visible. setState notifies only on a change, with null as the old value.
     */
    private States _state = States.Visible;

    private View _sourceView;

    /**
     * @return the closeCommand
     */
    public ICommand getCloseCommand() {
        return _closeCommand;
    }

    /**
     * @param closeCommand
     *            the closeCommand to set
     */
    public void setCloseCommand(ICommand closeCommand) {
        _closeCommand = closeCommand;
    }

    /**
     * @return the autoHideDuration
     */
    public int getAutoHideDuration() {
        return this._autoHideDuration;
    }

    /**
     * @param autoHideDuration
     *            the autoHideDuration to set
     */
    public void setAutoHideDuration(int autoHideDuration) {
        this._autoHideDuration = autoHideDuration;
    }

    /**
     * @return the isDeletable
     */
    public boolean getIsDeletable() {
        return _isDeletable;
    }

    /**
     * @param isDeletable
     *            the isDeletable to set
     */
    public void setIsDeletable(boolean isDeletable) {
        this._isDeletable = isDeletable;
    }

    /**
     * @return the state
     */
    public States getState() {
        return _state;
    }

    /**
     * @param state
     *            the state to set
     */
    public void setState(States state) {
        if (state != _state) {
            _state = state;

            notify(StateProperty, null, _state);
        }
    }

    /**
     * @return the sourceView
     */
    public View getSourceView() {
        return _sourceView;
    }

    /**
     * @param sourceView
     *            the sourceView to set
     */
    public void setSourceView(View sourceView) {
        this._sourceView = sourceView;
    }

    /**
     * The title is kept in _title instead of the inherited title storage. Dialogs therefore bypass
     * whatever the base class does with titles.
     */
    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    /**
     * @return the context
     */
    public Object getContext() {
        return _context;
    }

    /**
     * @param context
     *            the context to set
     */
    public void setContext(Object context) {
        this._context = context;
    }
}
