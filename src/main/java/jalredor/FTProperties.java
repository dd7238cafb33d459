package jalredor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * An FTProperties object is the base class for objects that keep their state in a dictionary of properties.
 * <br/>
 * <br/>
 * - The properties are stored in **properties** and can be accessed using the associated accessor methods.
 * <br/><br/>
 * - It provides associated methods for getting and setting the correct types from the dictionary.
 * <br/><br/>
 * - Observers are notified whenever a property changes.
 */
public class FTProperties extends FTObservable {
    /**
     * Stored properties for the object
     */
    private HashMap<String, Object> _properties = new HashMap<>();

    public Map<String, Object> getProperties() {
        // Returns the live map. Writes through it skip the number conversion and observer
        // notification done in setProperty.
        return this._properties;
    }

    public Object getProperty(String key) {
        // A missing key and a null value both give null. setProperty never stores null anyway.
        return (_properties.containsKey(key)) ? _properties.get(key) : null;
    }

    public void setProperty(String key, Object object) {
        Object currentValue = this.getProperty(key);

        // Integer types are stored as doubles to match deserialised JSON numbers, so they are
        // converted before they are compared with the stored value.
        if (object instanceof Integer)
            object = ((Integer)object).doubleValue();
        else if (object instanceof Long)
            object = ((Long)object).doubleValue();
        else if (object instanceof Short)
            object = ((Short)object).doubleValue();

        // Setting null over a missing value is a no-op with no notification.
        if (currentValue != null || object != null) {
            if (object == null || currentValue == null || object.equals(currentValue) == false) {
                if (object == null) {
                    // Null removes the key; observers are still notified, with null as the new
                    // value.
                    _properties.remove(key);
                } else {
                    _properties.put(key, object);
                }

                // Observers run after the map is updated, so reading the property inside a
                // callback sees the new value.
                this.notify(key, currentValue, object);
            }
        }
    }

    public String getPropertyString(String key) {
        return (String)this.getProperty(key);
    }

    public void setPropertyString(String key, String string) {
        this.setProperty(key, string);
    }

    public Date getPropertyDate(String key) {
        return (Date)this.getProperty(key);
    }

    public void setPropertyDate(String key, Date date) {
        this.setProperty(key, date);
    }

    public int getPropertyInt(String key) {
        // Integral setters store Double. A stored Float, String or other type throws
        // ClassCastException here.
        Double value = (Double)this.getProperty(key);

        // A missing key gives 0; intValue truncates, so 2.9 gives 2.
        return value == null ? 0 : value.intValue();
    }

    public void setPropertyInt(String key, int value) {
        this.setProperty(key, (double)value);
    }

    public long getPropertyLong(String key) {
        Double value = (Double)this.getProperty(key);

        // Longs pass through a double, so values above 2^53 lose precision. For example,
        // 9007199254740993 reads back as 9007199254740992.
        return value == null ? 0 : value.longValue();
    }

    public void setPropertyLong(String key, long value) {
        this.setProperty(key, (double)value);
    }

    public double getPropertyDouble(String key) {
        Double value = (Double)this.getProperty(key);

        return value == null ? 0 : value.doubleValue();
    }

    public void setPropertyDouble(String key, double value) {
        this.setProperty(key, value);
    }

    public boolean getPropertyBoolean(String key) {
        Boolean value = (Boolean)this.getProperty(key);

        // A missing key gives false.
        return value == null ? false : value;
    }

    public void setPropertyBoolean(String key, boolean value) {
        this.setProperty(key, value);
    }

}
