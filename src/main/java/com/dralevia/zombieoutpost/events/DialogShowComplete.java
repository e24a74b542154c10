/*
 * Signals that a dialog finished showing, identifying it by its ADialog subclass so listeners can
 * check getAClass for the dialog they await.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class DialogShowComplete extends Event {

	Class<? extends ADialog> aClass;

	public Class<? extends ADialog> getAClass() {
		return aClass;
	}


	public static void fire(Class<? extends ADialog> dialogClass) {
		DialogShowComplete dialogFinished = API.get(EventModule.class).obtainFreeEvent(DialogShowComplete.class);
		dialogFinished.aClass = dialogClass;
		API.get(EventModule.class).fireEvent(dialogFinished);
	}
}
