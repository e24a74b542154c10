/*
 * Holds the server rows for the realms being listed. addRealm takes a row from the widget pool,
 * choosing the own-realm row class for realms flagged own, binds the model and appends the row to
 * a pending list that callers read through getServersToAdd. clearServers empties that list and
 * frees the rows already in the container. The selected realms set is only created and exposed
 * here.
 */
package com.dralevia.zombieoutpost.ui.widgets.realm;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.realm.RealmDataModel;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ServersSegment extends Table {

	protected final WidgetsContainer<ServerRowWidget> widgetsContainer;
	private Array<ServerRowWidget> serversToAdd;
	private OrderedSet<RealmDataModel> selectedRealms;

	public WidgetsContainer<ServerRowWidget> getWidgetsContainer () {
		return widgetsContainer;
	}

	public ServersSegment () {
		serversToAdd = new Array<>();
		selectedRealms = new OrderedSet<>();
		widgetsContainer = new WidgetsContainer<>(1);

		widgetsContainer.defaults().growX().space(37f);
		add(widgetsContainer).grow().spaceTop(25f);
	}

	public Array<ServerRowWidget> getServersToAdd () {
		return serversToAdd;
	}

	public OrderedSet<RealmDataModel> getSelectedRealms () {
		return selectedRealms;
	}

	public void clearServers() {
		serversToAdd.clear();
		// Frees the rows in the container so the pool can reuse them, as well as dropping any rows
		// still queued.
		widgetsContainer.freeChildren();
	}

	public void addRealm(RealmDataModel model) {
		ServerRowWidget realmWidget = createWidget(model);
		realmWidget.setData(model);
		// The row is only queued here; placing it in widgetsContainer is left to whoever reads
		// serversToAdd.
		serversToAdd.add(realmWidget);
	}

	private ServerRowWidget createWidget (RealmDataModel model) {
		Class<? extends ServerRowWidget> realmWidgetClass = model.isOwn() ? OwnServerRowWidget.class : ServerRowWidget.class;
		return Pooling.WIDGET_POOL.obtain(realmWidgetClass);
	}
}
