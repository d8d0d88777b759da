package com.quavatro.ingkee.base.utils.pickle;

import java.lang.reflect.Type;

/**
 * A key-value store of objects: each value is converted to text by the converter and kept in the
 * storage under its key.
 */
public class Pickle {

    private final Storage storage;
    private final Converter converter;

    Pickle(Storage storage, Converter converter) {
        this.storage = storage;
        this.converter = converter;
    }

    public synchronized void save(String key, Object value) {
        storage.put(key, converter.serialize(value));
    }

    public <T> T read(String key, Class<T> clazz) {
        return readByType(key, clazz);
    }

    /** The value under key read as type, or null when nothing is stored. */
    public synchronized <T> T readByType(String key, Type type) {
        String text = storage.get(key);
        if (text == null) {
            return null;
        }
        return converter.deserialize(text, type);
    }

    public <T> T load(String key, Type type) {
        return readByType(key, type);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = read(key, Boolean.class);
        return value == null ? defaultValue : value;
    }
}
