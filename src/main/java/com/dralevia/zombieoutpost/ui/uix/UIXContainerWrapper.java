/*
 * A standalone table that loads a UIXContainer from an XML file as soon as it is constructed and
 * attaches a presenter made by the given factory. Each rebuild, from the constructor or a debug
 * file change, clears the table, parses the layout again, unsubscribes the old presenter from
 * MVPBus, creates a new one and replays the cached model. applyData caches the model, kills a
 * replaced one by default, and pushes the model to the presenter. act forwards every frame to the
 * presenter, and on desktop debug builds it also handles the Space debug toggle.
 */
package com.dralevia.zombieoutpost.ui.uix;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXResourceProvider;
import com.dralevia.engine.utils.Factory;
import com.dralevia.zombieoutpost.ui.uix.components.UIXContainer;

public abstract class UIXContainerWrapper<M extends ADataModel, P extends UIXContainerWrapper.IUIXContainerPresenter> extends Table {
	protected M cachedModel;
	protected P presenter;

	public P getPresenter() {
		return presenter;
	}

	public UIXContainer getContainer() {
		return container;
	}

	protected UIXContainer container;
	protected UIXResourceProvider uixResourceProvider;

	protected FileHandle fileHandle;
	/**
	 * Called once per rebuild, so it must return a new presenter each time.
	 */
	private final Factory<P> presenterFactory;
	private boolean toggleDebug = false;

	public UIXContainerWrapper(FileHandle fileHandle, UIXResourceProvider uixResourceProvider, Factory<P> presenterFactory) {
		this.fileHandle = fileHandle;
		this.uixResourceProvider = uixResourceProvider;
		this.presenterFactory = presenterFactory;

		// Builds the layout and presenter inside the constructor, so every field it reads must
		// already be assigned above.
		reloadContainer();

		if (BUILD_CONFIG_DATA.isDebugMode()
				&& Gdx.app.getType() == Application.ApplicationType.Desktop) {
			setupHotswap();
		}
	}

	public void setUixResourceProvider(UIXResourceProvider uixResourceProvider) {
		if (container != null) {
			container.setResourceProvider(uixResourceProvider);
		}
		this.uixResourceProvider = uixResourceProvider;
	}

	protected void setupHotswap() {
		API.get(PlatformUtils.class).DebugFileTracker().watch(fileHandle, this::reloadContainer);
	}


	protected void reloadContainer() {

		// Clears this table itself, since the wrapper is the table that holds the container.
		clear();

		container = new UIXContainer();
		if (uixResourceProvider != null) {
			container.setResourceProvider(uixResourceProvider);
		}
		try {
			container.initFromXML(fetchUIXXML());
		} catch (UIXException e) {
			throw new RuntimeException(e);
		}

		add(container).grow();

		// Keeps the Space-toggled debug state across hot reloads.
		resetDebug();

		if (presenter != null) {
			// Null on the first build; on later rebuilds the old presenter is unsubscribed before
			// it is dropped.
			API.get(MVPBus.class).unsubscribe(presenter);
		}
		presenter = presenterFactory.create();
		presenter.setUIXContainer(this);
		// The presenter is bound to the new layout root, so it never touches widgets from the
		// discarded container.
		presenter.setElem(container.getRoot());
		if (cachedModel != null) {
			// Replays a model applied before this reload, then subscribes the new presenter for
			// that model's updates.
			presenter.apply(cachedModel);
			API.get(MVPBus.class).subscribe(presenter, cachedModel);
		}
	}

	protected XmlReader.Element fetchUIXXML() {
		XmlReader reader = new XmlReader();

		return reader.parse(fileHandle);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (BUILD_CONFIG_DATA.isDebugMode()
				&& Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
				toggleDebug = !toggleDebug;
				resetDebug();
			}
		}
		// The constructor always creates a presenter, so it can be called here without a null
		// check; it receives the same delta every frame.
		presenter.act(delta);

	}

	private void resetDebug() {
		container.setDebug(toggleDebug, true);
	}

	public void applyData(M model) {
		applyData(model, true);
	}

	public void applyData(M model, boolean shouldKillOldModel) {
		if (shouldKillOldModel) {
			// A model is killed only when a different instance replaces it and the caller did not
			// pass false.
			if (cachedModel != null && cachedModel != model) {
				MVPBus.killModel(cachedModel);
			}
		}
		cachedModel = model;
		// Always true once the constructor has finished; the check only matters if applyData is
		// called during construction.
		if (presenter != null) {
			getPresenter().apply(cachedModel);
			API.get(MVPBus.class).subscribe(presenter, cachedModel);
		}
	}

	/**
	 * A presenter that knows its wrapper, which is set before the elem, and gets a per-frame act
	 * hook that does nothing by default.
	 */
	public abstract static class IUIXContainerPresenter<T extends Actor, P> extends AUIXPresenter<T, P> {

		private UIXContainerWrapper uixContainer;

		public UIXContainerWrapper getUixContainer() {
			return uixContainer;
		}

		public void setUIXContainer(UIXContainerWrapper uixContainer) {
			this.uixContainer = uixContainer;
		}

		public void act(float delta) { }
	}
}
