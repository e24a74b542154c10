/*
 * Attaches and detaches inline offer presenters inside dialogs for placements of the inline type.
 * Place and remove run the same chain: check that the presenter is an inline presenter, read the
 * dialog class, resolve the dialog through DialogManager, then take the presenter's actor and the
 * dialog's inline offer cell. Each step logs an error and stops if its piece is missing. Place
 * fills the cell and binds the purchase callback in InlineOfferManager, and remove undoes both.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.inline;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.managers.InlineOfferManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.IInlineOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline.AInlineOfferWidget;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class InlineOfferPlacementHandler extends AOfferPlacementHandler<AInlineOfferPlacementData, IOfferPresenter> {

    public InlineOfferPlacementHandler() {
        super(OfferPlacementTypes.INLINE);
    }

    /**
     * A null data or presenter returns silently, while later failures log an error. The dialog is
     * not touched until every lookup succeeds, so a failed placement leaves the cell as it was.
     */
    @Override
    protected void place(String campaignId, AInlineOfferPlacementData data, IOfferPresenter presenter) {
        if (data == null || presenter == null) {
            return;
        }
        if (!validateInlinePresenter(campaignId, presenter)) {
            return;
        }

        // This cast cannot fail, because validateInlinePresenter has just confirmed the type.
        IInlineOfferPresenter inlinePresenter = (IInlineOfferPresenter) presenter;
        Class<? extends ADialog> dialogClass = data.getDialogClass();
        if (!validateDialogClass(campaignId, dialogClass)) {
            return;
        }

        ADialog dialog = DialogManager.get(dialogClass);
        if (!validateDialog(campaignId, dialogClass, dialog)) {
            return;
        }

        Actor actor = inlinePresenter.getActor();
        if (!validatePresenterActor(campaignId, actor)) {
            return;
        }

        Cell<Actor> cell = dialog.getInlineOfferCell();
        if (!validateOfferCell(dialogClass, cell)) {
            return;
        }

        // Top padding of 35 is added only while an offer fills the cell. Remove resets it to 0
        // when it clears this same actor.
        cell.setActor(actor);
        cell.padTop(35);

        // The campaign id is set and the presenter is notified only after the actor is already in
        // the cell.
        applyCampaignId(inlinePresenter, campaignId);
        inlinePresenter.onInlineOfferAttached(dialog);

        // The callback is bound with the campaign id and the dialog's simple class name, but it is
        // unbound by presenter alone.
        InlineOfferManager inlineOfferManager = API.get(InlineOfferManager.class);
        inlineOfferManager.bindPurchaseCallback(campaignId, dialogClass.getSimpleName(), inlinePresenter);
    }

    @Override
    protected void remove(String campaignId, AInlineOfferPlacementData data, IOfferPresenter presenter) {
        if (data == null || presenter == null) {
            return;
        }
        if (!validateInlinePresenter(campaignId, presenter)) {
            return;
        }

        IInlineOfferPresenter inlinePresenter = (IInlineOfferPresenter) presenter;
        Class<? extends ADialog> dialogClass = data.getDialogClass();
        if (!validateDialogClass(campaignId, dialogClass)) {
            return;
        }

        ADialog dialog = DialogManager.get(dialogClass);
        if (!validateDialog(campaignId, dialogClass, dialog)) {
            return;
        }

        Actor actor = inlinePresenter.getActor();
        if (!validatePresenterActor(campaignId, actor)) {
            return;
        }

        Cell<Actor> cell = dialog.getInlineOfferCell();
        if (!validateOfferCell(dialogClass, cell)) {
            return;
        }

        // The cell is cleared only while it still holds this presenter's actor. This way, removing
        // one campaign does not wipe an offer that another placement has since put into the same
        // dialog.
        if (cell.getActor() == actor) {
            cell.setActor(null);
            cell.padTop(0);
        }

        // The campaign id and callback are reset even when the cell held a different actor.
        applyCampaignId(inlinePresenter, "");

        InlineOfferManager inlineOfferManager = API.get(InlineOfferManager.class);
        inlineOfferManager.unbindPurchaseCallback(inlinePresenter);
    }

    /**
     * Only AInlineOfferWidget presenters carry a campaign id, and other inline presenters are left
     * unchanged.
     */
    private void applyCampaignId(IInlineOfferPresenter presenter, String campaignId) {
        if (!(presenter instanceof AInlineOfferWidget)) {
            return;
        }
        ((AInlineOfferWidget) presenter).setCampaignId(campaignId);
    }

    /**
     * Each validate method returns true when its value is present. Otherwise it logs the campaign
     * or dialog involved and returns false so the caller can stop early.
     */
    private boolean validateDialogClass(String campaignId, Class<? extends ADialog> dialogClass) {
        if (dialogClass == null) {
            log.error("Inline campaign {} has null dialog class.", campaignId);
            return false;
        }
        return true;
    }

    private boolean validateDialog(String campaignId, Class<? extends ADialog> dialogClass, ADialog dialog) {
        if (dialog == null) {
            log.error("Failed to resolve dialog {} for inline campaign {}.", dialogClass.getSimpleName(), campaignId);
            return false;
        }
        return true;
    }

    private boolean validateInlinePresenter(String campaignId, IOfferPresenter presenter) {
        if (!(presenter instanceof IInlineOfferPresenter)) {
            log.error("Inline campaign {} expected IInlineOfferPresenter but got {}.", campaignId, presenter.getClass().getSimpleName());
            return false;
        }
        return true;
    }

    private boolean validatePresenterActor(String campaignId, Actor actor) {
        if (actor == null) {
            log.error("Inline presenter actor is null for campaign {}.", campaignId);
            return false;
        }
        return true;
    }

    private boolean validateOfferCell(Class<? extends ADialog> dialogClass, Cell<Actor> cell) {
        if (cell == null) {
            log.error("Dialog {} does not have inline offer cell.", dialogClass.getSimpleName());
            return false;
        }
        return true;
    }
}
