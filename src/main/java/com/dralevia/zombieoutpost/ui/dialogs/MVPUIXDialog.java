/*
 * Base for dialogs whose content comes from a scene and is driven by a presenter bound to a data
 * model. reloadContainer builds a new presenter over the new root, unsubscribing the old one from
 * the MVP bus, and applies the cached model if one exists. applyData stores a model, applies it to
 * any current presenter, subscribes that presenter, and then updates the title. Data applied
 * before the container loads is picked up when the presenter is created.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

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

    @Override
    protected void reloadContainer() {
        super.reloadContainer();

        // Unsubscribing stops the bus from pushing updates to a presenter whose views have been
        // replaced.
        if (presenter != null) {
            API.get(MVPBus.class).unsubscribe(presenter);
        }

        UIXParentElement<UIXTable> elem = container.getRoot();
        presenter = createPresenter();
        presenter.setDialog(this);
        presenter.setElem(elem);

        // With no cached model yet, the presenter stays unapplied and unsubscribed until applyData
        // runs.
        if (cachedModel != null) {
            presenter.apply(cachedModel);
            API.get(MVPBus.class).subscribe(presenter, cachedModel);
        }

        // Listeners are set up once per created presenter, so each rebuilt scene gets them exactly
        // once.
        presenter.setupListeners();
    }

    protected abstract P createPresenter();

    public void applyData(M data) {
        applyData(data, true);
    }

    public void applyData(M data, boolean kill) {
        // The old model is killed only when a different instance replaces it; applying the same
        // instance again, or passing kill as false, keeps it.
        if (kill && cachedModel != null && cachedModel != data) {
            MVPBus.killModel(cachedModel);
        }
        this.cachedModel = data;
        if (presenter != null) {
            presenter.apply(data);
            API.get(MVPBus.class).subscribe(presenter, cachedModel);
        }

        setTitleFromModel(data);
    }

    protected void setTitleFromModel(M data) {
        // meant to be optionally overridden.
    }

    abstract public static class DialogPresenter<T extends Actor, P> extends AUIXPresenter<T, P> {

        private MVPUIXDialog dialog;

        public MVPUIXDialog getDialog() {
            return dialog;
        }

        /**
         * Package-private, so only reloadContainer in this package links a presenter to its
         * dialog.
         */
        void setDialog(MVPUIXDialog dialog) {
            this.dialog = dialog;
        }


        protected void setupListeners() {
        }
    }
}
