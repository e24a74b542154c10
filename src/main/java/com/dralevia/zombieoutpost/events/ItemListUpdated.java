package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class ItemListUpdated extends Event {
}
