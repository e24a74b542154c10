package com.dralevia.zombieoutpost.communication.system.events;

/**
 * Marker type. register scans the implementing class's public methods for SockEventHandler
 * annotations.
 */
public interface ISockCommListener {

    // Implementers declare public SockEventHandler methods that take a single ISockCommEvent parameter

}
