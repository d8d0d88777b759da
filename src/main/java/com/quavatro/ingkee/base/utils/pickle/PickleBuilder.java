/*
 * Collects a storage and a converter and builds a Pickle from them. Either setter can be called in
 * any order.
 */
package com.quavatro.ingkee.base.utils.pickle;

public class PickleBuilder {

    private Storage storage;
    private Converter converter;

    public PickleBuilder setStorage(Storage storage) {
        this.storage = storage;
        return this;
    }

    public PickleBuilder setConverter(Converter converter) {
        this.converter = converter;
        return this;
    }

    public Pickle build() {
        // Both parts are required; build throws IllegalStateException rather than creating a
        // Pickle that fails on first use.
        if (storage == null || converter == null) {
            throw new IllegalStateException("Pickle needs a storage and a converter");
        }
        return new Pickle(storage, converter);
    }
}
