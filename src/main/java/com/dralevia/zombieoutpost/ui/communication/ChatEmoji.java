/*
 * Lists the emoji that chat can show, each tied to the resource name of its image, and looks that
 * image up from Resources on each request.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;

public enum ChatEmoji {
    HEART_BROKEN("ui-heartbroken-emoji"),
    THUMBS_DOWN("ui-thumbs-down-emoji"),
    LIGHT_BOLT("ui-light-bolt-emoji"),
    THUMBS_UP("ui-thumbs-up-emoji"),
    POKER_FACE("ui-poker-emoji"),
    ZOMBIE("ui-zombie-emoji"),
    WOW_EMOJI("ui-wow-emoji"),
    HAPPY("ui-happy-emoji"),
    ANGRY("ui-angry-emoji"),
    LOVE("ui-heart-emoji"),
    BIG_PP("ui-pp-emoji"),
    POOP("ui-poop-emoji"),
    CRY("ui-cry-emoji");

    private final String drawable;

    ChatEmoji(String drawable) {
        this.drawable = drawable;
    }

    /**
     * Nothing is cached here; every call goes back to Resources with the stored name.
     */
    public Drawable getDrawable() {
        return Resources.getDrawable(drawable + "");
    }
}
