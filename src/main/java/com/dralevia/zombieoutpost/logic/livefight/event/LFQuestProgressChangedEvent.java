package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

/**
 * Fired when live fight quest progress changes.
 */
public class LFQuestProgressChangedEvent extends Event {}
