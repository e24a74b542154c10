/*
 * Callbacks for opening a gift claim dialog and claiming a gift.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface GiftWidgetListener {
    void showGiftClaimDialog(String giftId);
    void claimGift(String giftId, Actor actor);
}
