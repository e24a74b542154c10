/*
 * Counts non-fatal errors reported through NonFatalEvent and shows a popup for each report. The
 * popup widget is built once core data is ready. The per-throwable counts live in nonFatalCache,
 * which NonFatalWidget's Info button hands to the list dialog. The static block registers a pool
 * factory for NonFatalRowWidget.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.platform.NonFatalEvent;
import com.dralevia.engine.pooling.Pooling;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonFatalSystem implements EventListener {

	private static final Logger log = LoggerFactory.getLogger(NonFatalSystem.class);

	static {
		Pooling.WIDGET_POOL.addPool(NonFatalRowWidget::new, NonFatalRowWidget.class);
	}


	/**
	 * Maps each wrapped throwable to how many times it was reported; equal wrappers share one
	 * count.
	 */
	private ObjectIntMap<ThrowableWrapper> nonFatalCache = new ObjectIntMap<>();

	private NonFatalWidget nonFatalWidget;

	public NonFatalSystem() {
		API.get(EventModule.class).registerEventListener(this);
	}


	public ObjectIntMap<ThrowableWrapper> getNonFatalCache() {
		return nonFatalCache;
	}

	@EventHandler
	public void onCoreDataReady(CoreDataReadyEvent event) {
		nonFatalWidget = new NonFatalWidget();
	}

	@EventHandler
	public void onNonFatalEvent(NonFatalEvent event) {
		try {
			Throwable throwable = event.getThrowable();
			ThrowableWrapper throwableWrapper = new ThrowableWrapper(throwable);

			// Adds 1 to the stored count, starting from 0 when absent. A first report stores 1,
			// and a repeat with an equal wrapper raises it to 2.
			nonFatalCache.getAndIncrement(throwableWrapper, 0, 1);
			API.get(PopupSystem.class).showPopup(nonFatalWidget);
		} catch (Exception e) {
			log.error("Error handling non-fatal event", e);
		}
	}

}
