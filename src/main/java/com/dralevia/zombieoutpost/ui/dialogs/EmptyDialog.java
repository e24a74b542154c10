/*
 * A dialog with no background and no title whose only content is the UIXTable passed to
 * setContent.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.sceneuix.elements.UIXTable;

public class EmptyDialog extends ADialog {

    @Override
    protected Table constructContentWrapper () {
        Table wrapper = super.constructContentWrapper();
        // Clearing the wrapper's background, along with the null dialog background, leaves only
        // the supplied table visible.
        wrapper.setBackground((Drawable) null);
        return wrapper;
    }

    @Override
    protected void constructContent (Table content) {

    }

    @Override
    protected void constructTitleSegment (Table wrapper) {
        // no title
    }

    public void setContent (UIXTable table) {
        // Clears old children first, so a second call replaces the content rather than stacking on
        // it.
        content.clearChildren();
        content.add(table);
    }

    @Override
    protected Drawable getDialogBackground () {
        return null;
    }
}
