/*
 * Base presenter binding model data of type M to a parsed UIX element, with child elements and
 * their actors looked up by id. apply only caches the data so reload can re-run apply later.
 * delegate consumes an MVPModel's dirty flag and asks the parent presenter to reload. elem must be
 * set before view, get or findView.
 */
package com.dralevia.engine.sceneuix;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.mvp.MVPModel;
import com.dralevia.engine.mvp.MVPPresenter;

public abstract class AUIXPresenter<T extends Actor, M> implements MVPPresenter<M> {
    protected UIXParentElement<T> elem;

    private AUIXPresenter parent;

    public AUIXPresenter getParent() {
        return parent;
    }

    public void setParent(AUIXPresenter parent) {
        this.parent = parent;
    }

    protected M dataCache;

    /**
     * Leaves elem null; UIXScene.makeFromLibrary builds presenters this way, then calls setElem.
     */
    public AUIXPresenter() {

    }

    public void reload() {
        if (dataCache != null) {
            apply(dataCache);
        }
    }

    @Override
    public void apply(M data) {
        this.dataCache = data;
    }

    public AUIXPresenter(UIXParentElement<T> root) {
        this.elem = root;
    }

    public void setElem(UIXParentElement<T> root) {
        this.elem = root;
    }

    public T view() {
        return elem.view();
    }

    public UIXElement<T> elem() {
        return elem;
    }

    public <K extends UIXElement> K get(String id, Class<K> type) {
        return elem.get(id, type);
    }

    public <K extends Actor> K findView(String id, Class<K> type) {
        UIXElement ret = get(id, UIXElement.class);
        if (ret == null) return null;
        // The cast is unchecked, so a wrong type only fails as a ClassCastException where the
        // caller assigns the result.
        return (K) ret.view();
    }


    public boolean delegate(M data) {
        if (data instanceof MVPModel) {
            MVPModel MVPModel = (MVPModel) data;
            if (MVPModel.isDirty()) {
                // Clearing the flag first means a second call with the same model returns false
                // until it is marked dirty again.
                MVPModel.setDirty(false);

                if (getParent() != null) {
                    getParent().reload();
                }

                return true;
            }
        }
        return false;
    }
}
