package jalredor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * FTObservable
 * <br/>
 * <br/>
 * Base class for objects whose changes are delivered to PropertyChangeListeners, synchronously and with this object
 * as the event source.
 */
public class FTObservable {
    /**
     * Registered listeners; created with the object, before any subclass constructor sets a property.
     */
    private final PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public boolean isListener(PropertyChangeListener listener) {
        return Arrays.asList(_propertyChangeSupport.getPropertyChangeListeners()).contains(listener);
    }

    /**
     * Tells the listeners of a change. An equal, non-null old and new value fires nothing.
     */
    public void notify(String propertyName, Object oldValue, Object newValue) {
        _propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
}
