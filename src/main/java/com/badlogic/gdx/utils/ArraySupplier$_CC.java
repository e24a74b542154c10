package com.badlogic.gdx.utils;

public final class ArraySupplier$_CC {
    public static <T> ArraySupplier<T[]> object() {
        // The returned arrays are Object[] at runtime, whatever T is.
        return (ArraySupplier<T[]>) ArraySupplier.ANY;
    }
}
