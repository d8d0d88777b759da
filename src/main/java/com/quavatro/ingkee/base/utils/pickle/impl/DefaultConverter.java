/*
 * Serves as a Pickle converter, storing values as JSON text with one Gson instance reused for
 * every call.
 */
package com.quavatro.ingkee.base.utils.pickle.impl;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.pickle.Converter;

import java.lang.reflect.Type;

/**
 * Converts values to and from JSON with Gson.
 */
public class DefaultConverter implements Converter {

    private final Gson gson = new Gson();

    @Override
    public String serialize(Object value) {
        return gson.toJson(value);
    }

    @Override
    public <T> T deserialize(String text, Type type) {
        // Taking a Type, not just a Class, lets callers read generic values such as a list of a
        // given element type.
        return gson.fromJson(text, type);
    }
}
