package com.badlogic.gdx.utils;

public interface ArraySupplier<T> {

    T get(int size);

    /**
     * Shared supplier that always builds Object[] of the requested size.
     */
    @SuppressWarnings("unchecked")
    ArraySupplier<?> ANY = Object[]::new;
}
