// Stand-in for the Firebase Realtime Database (not served): the value at a path.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value: a HashMap for a tree, a Long for a whole number, null where nothing is. */
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number && valueType == Integer.class) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        // Only casts, so a bean class throws ClassCastException; Firebase maps trees onto such
        // classes.
        return valueType.cast(value);
    }
}
