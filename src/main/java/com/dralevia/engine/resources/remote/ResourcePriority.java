/*
 * Enumerates two priority levels, FOREGROUND and BACKGROUND.
 */
package com.dralevia.engine.resources.remote;

public enum ResourcePriority {
    FOREGROUND,
    BACKGROUND,
    ;
}
