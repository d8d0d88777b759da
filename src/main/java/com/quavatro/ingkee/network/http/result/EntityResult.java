package com.quavatro.ingkee.network.http.result;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A result whose envelope data is read into an entity of the given type.
 */
public class EntityResult<E> extends BaseResult {

    private final Type type;
    private E entity;

    public EntityResult(Type type) {
        this.type = type;
    }

    @Override
    protected void onData(String data) {
        entity = data == null ? null : new Gson().<E>fromJson(data, type);
    }

    public E getEntity() {
        return entity;
    }
}
