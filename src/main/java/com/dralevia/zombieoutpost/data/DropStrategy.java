package com.dralevia.zombieoutpost.data;

/**
 * Lists three drop strategy values with no behaviour of their own.
 */
public enum DropStrategy {
    ALWAYS,
    DROP_IF_OWNS,
    NEVER,
}
