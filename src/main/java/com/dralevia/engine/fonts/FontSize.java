/*
 * Each constant pairs with an int size equal to the number in its name; for example, SIZE_36 gives
 * 36.
 */
package com.dralevia.engine.fonts;

/**
 * Label sizes of the fixed-size styles; Resources keys each style as "<font type name>-<size>".
 */
public enum FontSize {
    SIZE_22(22),
    SIZE_24(24),
    SIZE_28(28),
    SIZE_32(32),
    SIZE_36(36),
    SIZE_40(40),
    SIZE_50(50),
    SIZE_60(60),
    SIZE_70(70);

    private final int size;

    FontSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
