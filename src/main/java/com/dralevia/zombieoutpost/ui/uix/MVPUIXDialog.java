/*
 * Adds a model and a presenter to an XML-driven dialog. Every container rebuild makes a fresh
 * presenter through createPresenter, binds it to the dialog and the layout root, and replays the
 * cached model onto it. applyData may run before or after the first build: the model is always
 * cached, and it reaches a presenter as soon as one exists. MVPBus subscriptions follow the
 * current presenter, and a replaced model is killed by default.
 */
package com.dralevia.zombieoutpost.ui.uix;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.elements.UIXTable;

public abstract class MVPUIXDialog<M extends ADataModel, P extends MVPUIXDialog.DialogPresenter> extends ASceneUIXDialog {
	protected M cachedModel;
	protected P presenter;

	public P getPresenter() {
		return presenter;
	}

	public MVPUIXDialog(boolean modal) {
		super(modal);
	}

	public MVPUIXDialog() {
	}

	@Override
	protected void reloadContainer() {
		// The parent builds the new container first, so getRoot below returns the freshly parsed
		// layout.
		super.reloadContainer();

		if (presenter != null) {
			// The outgoing presenter is unsubscribed so that it stops getting model updates bound
			// to widgets that no longer exist.
			API.get(MVPBus.class).unsubscribe(presenter);
		}
		UIXParentElement<UIXTable> root = container.getRoot();
		presenter = createPresenter();
		presenter.setDialog(this);
		presenter.setElem(root);
		// Replays data that arrived before this rebuild; on the first build with no model yet,
		// nothing is applied.
		if (cachedModel != null) {
			presenter.apply(cachedModel);
			API.get(MVPBus.class).subscribe(presenter, cachedModel);
		}
		// Listeners are attached last, after the elem is set and any cached model is applied.
		presenter.setupListeners();
	}

	public void applyData(M model) {
		applyData(model, true);
	}

	public void applyData(M model, boolean shouldKillOldModel) {
		if (shouldKillOldModel) {
			// Passing the same model again does not kill it; any other cached model is killed
			// unless the caller passes false.
			if (cachedModel != null && cachedModel != model) {
				MVPBus.killModel(cachedModel);
			}
		}
		cachedModel = model;
		// Before content is built there is no presenter, so the model waits in cachedModel until
		// reloadContainer applies it.
		if (presenter != null) {
			presenter.apply(cachedModel);
			API.get(MVPBus.class).subscribe(presenter, cachedModel);
		}
		setTitleFromModel(model);
	}

	protected abstract P createPresenter();

	protected void setTitleFromModel(M model) {
	}

	public boolean isAnyDataInitialized() {
		return cachedModel != null;
	}

	/**
	 * A presenter that keeps a reference to its owning dialog, set in reloadContainer before
	 * setupListeners runs.
	 */
	public abstract static class DialogPresenter<T extends Actor, P> extends AUIXPresenter<T, P> {

		private MVPUIXDialog dialog;

		public MVPUIXDialog getDialog() {
			return dialog;
		}

		void setDialog(MVPUIXDialog dialog) {
			this.dialog = dialog;
		}

		protected void setupListeners() {
		}
	}
}
