package com.quavatro.ingkee.base.utils.pickle;

import java.lang.reflect.Type;

/**
 * Turns the values of a {@link Pickle} into text and back.
 */
public interface Converter {
    String serialize(Object value);

    <T> T deserialize(String text, Type type);
}
