package com.dralevia.engine.events;

/*
    Event used to know if the ghelpy plugin finished initializing.
 */

public class GhelpyInitialized extends Event {
}
