/*
 * Page counterpart of the MVP dialog: every layout rebuild replaces the presenter through
 * createPresenter, binds it to this page and the new layout root, and re-applies the cached model.
 * applyData caches the model and pushes it to the presenter once one exists. The current presenter
 * is subscribed on MVPBus for that model, the previous presenter is unsubscribed on rebuild, and a
 * replaced model is killed by default.
 */
package com.dralevia.zombieoutpost.ui.uix;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXResourceProvider;
import com.dralevia.engine.sceneuix.elements.UIXTable;

public abstract class MVPUIXPage<M extends ADataModel, P extends MVPUIXPage.PagePresenter> extends ASceneUIXPage {
	protected M cachedModel;
	protected P presenter;

	public P getPresenter() {
		return presenter;
	}

	public MVPUIXPage(FileHandle fileHandle, UIXResourceProvider uixResourceProvider) {
		super(fileHandle, uixResourceProvider);

	}

	@Override
	protected void reloadContainer() {
		// The parent must rebuild first so that container.getRoot returns the new root.
		super.reloadContainer();

		if (presenter != null) {
			// Unsubscribing avoids a stale presenter updating widgets from a discarded layout.
			API.get(MVPBus.class).unsubscribe(presenter);
		}
		UIXParentElement<UIXTable> root = container.getRoot();
		presenter = createPresenter();
		presenter.setPage(this);
		presenter.setElem(root);
		// A model set before the first build, or before a hot reload, is replayed onto the new
		// presenter here.
		if (cachedModel != null) {
			presenter.apply(cachedModel);
			API.get(MVPBus.class).subscribe(presenter, cachedModel);
		}
		presenter.setupListeners();
	}

	public void applyData(M model) {
		applyData(model, true);
	}

	public void applyData(M model, boolean shouldKillOldModel) {
		if (shouldKillOldModel) {
			// Killing is skipped when the same model instance is passed again, or when
			// shouldKillOldModel is false.
			if (cachedModel != null && cachedModel != model) {
				MVPBus.killModel(cachedModel);
			}
		}
		cachedModel = model;
		// Null until constructContent runs; until then the model is only cached.
		if (presenter != null) {
			presenter.apply(cachedModel);
			API.get(MVPBus.class).subscribe(presenter, cachedModel);
		}
	}

	protected abstract P createPresenter();

	/**
	 * The page reference is set before the elem and before setupListeners, so listeners can
	 * already reach the page.
	 */
	public abstract static class PagePresenter<T extends Actor, P> extends AUIXPresenter<T, P> {

		private MVPUIXPage page;

		public MVPUIXPage getPage() {
			return page;
		}

		public void setPage(MVPUIXPage page) {
			this.page = page;
		}

		protected void setupListeners() {
		}

	}
}
