/*
 * Holds shared application state as a lazily created singleton: pending and completed request
 * collections, the stack of opened containers, the current login and the dialog being shown.
 * Changes are published through a PropertyChangeSupport. notify builds an event and routes it
 * through propertyChange, which fires it to the registered listeners. Because the class is itself
 * a PropertyChangeListener, registering it on another source forwards that source's events to this
 * model's listeners.
 */
package com.alsator.p628.model;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerLogin;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.valueObjects.ObservableCollection;
import com.alsator.p628.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

@SuppressWarnings("javadoc")
public class Model implements PropertyChangeListener
{
    public static final String PropertyVisibleDialog = "visibleDialog";
    
    /**
     * Backs all listener registration. dispose sets it to null, after which the listener methods
     * and notify can no longer be used on this instance.
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
    
    private ObservableCollection<Object> _requests = new ObservableCollection<Object>();
    
    private ObservableCollection<Object> _completedRequests = new ObservableCollection<Object>();
    
    private ContainerLogin _currentUser = new ContainerLogin();
    
    private ObservableStack<ContainerBase> _openedContainers = new ObservableStack<ContainerBase>();
    
    private DialogBase _visibleDialog;
    
    private static Model _instance;
    
    public void dispose()
    {
        // Clears the singleton only if it still points to this instance, so the next getInstance
        // builds a fresh Model.
        if (this == _instance)
        {
            _instance = null;
        }
        _propertyChangeSupport = null;
    }
    
    public static synchronized Model getInstance()
    {
        if (_instance == null)
        {
            _instance = new Model();
        }
        
        return _instance;
    }
    
    protected void notify(String propertyName, Object oldValue, Object newValue)
    {
        propertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        _propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // firePropertyChange skips any event whose old and new values are equal and non-null.
        _propertyChangeSupport.firePropertyChange(evt);
    }
    
    /**
     * These getters return the live objects, not copies.
     */
    public ObservableCollection<Object> getRequests()
    {
        return _requests;
    }
    
    public ObservableCollection<Object> getCompletedRequests()
    {
        return _completedRequests;
    }
    
    public ObservableStack<ContainerBase> getOpenedContainers()
    {
        return _openedContainers;
    }
    
    public ContainerLogin getCurrentUser()
    {
        return _currentUser;
    }
    
    public DialogBase getVisibleDialog()
    {
        return _visibleDialog;
    }
    
    public void setVisibleDialog(DialogBase visibleDialog)
    {
        // Compares by reference, so assigning the same dialog again fires nothing. A real change
        // fires visibleDialog with the old and new values.
        if (_visibleDialog != visibleDialog)
        {
            DialogBase oldValue = _visibleDialog;
            _visibleDialog = visibleDialog;
            notify(PropertyVisibleDialog, oldValue, _visibleDialog);
        }
    }
    
    private Model()
    {
    }
}
