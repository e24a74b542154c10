/*
 * Subclasses add the child models they obtain to the protected list and put their own fields back
 * in reset. killChildren hands each child to MVPBus.killModel and then empties the list.
 */
package com.dralevia.engine.mvp;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * Pooled model that MVPBus reports to its presenters. Child models obtained for this one are
 * killed with it; the dirty flag marks a model whose presenters still have to show a change.
 */
public abstract class MVPModel implements Pool.Poolable {

    protected final Array<MVPModel> children = new Array<>();
    protected boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Kills every child model (and theirs) and forgets them.
     */
    public void killChildren() {
        for (int i = 0; i < children.size; i++) {
            MVPBus.killModel(children.get(i));
        }
        // Emptied only after the loop has handed every child on, so the list no longer refers to
        // killed models.
        children.clear();
    }

    /**
     * Clears the dirty flag; subclasses clear their own fields and call this.
     */
    @Override
    public void reset() {
        dirty = false;
    }
}
