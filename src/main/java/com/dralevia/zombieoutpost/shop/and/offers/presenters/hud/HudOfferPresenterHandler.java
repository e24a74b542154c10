/*
 * Turns HUD presenter data into a live presenter. It resolves which button id to use and asks
 * HudOfferRegistry to create that button. If the button is itself an IOfferPresenter, it
 * initializes the button with the data and returns it. Missing data, an unknown button id, or a
 * button that is not a presenter is logged and yields null.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.hud;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;
import com.dralevia.zombieoutpost.shop.and.offers.actions.ShowDialogActionData;
import com.dralevia.zombieoutpost.shop.and.offers.managers.hud.HudOfferManager;
import com.dralevia.zombieoutpost.shop.and.offers.managers.hud.HudOfferRegistry;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HudOfferPresenterHandler extends AOfferPresenterHandler<HudOfferPresenterData> {

    private static final String HUD_HERO_OFFER_BUTTON_ID = "HudHeroOfferButton";
    private static final String HUD_SPINE_OFFER_BUTTON_ID = "HudSpineOfferButton";

    private static final Logger log = LoggerFactory.getLogger(HudOfferPresenterHandler.class);

    private final HudOfferRegistry registry;
    private final HudOfferManager manager;

    public HudOfferPresenterHandler(HudOfferRegistry registry, HudOfferManager manager) {
        super(OfferPresenterTypes.HUD);

        this.registry = registry;
        this.manager = manager;
    }

    @Override
    public IOfferPresenter<HudOfferPresenterData> instantiate(HudOfferPresenterData presenterData) {
        if (presenterData == null) {
            log.warn("Missing hud presenter data.");
            return null;
        }

        String buttonId = resolveButtonId(presenterData);
        // A null result means the registry has no button for this id.
        IMainLayoutButton button = registry.createButton(buttonId);
        if (button == null) {
            log.error("Unknown hud offer button id: {}", buttonId);
            return null;
        }

        // The cast is unchecked because the generic data type cannot be tested at runtime. Any
        // IOfferPresenter passes, whatever data type it was written for.
        if (button instanceof IOfferPresenter<?> uncheckedPresenter) {
            //noinspection unchecked
            IOfferPresenter<HudOfferPresenterData> presenter = (IOfferPresenter<HudOfferPresenterData>) uncheckedPresenter;
            // Initialized before returning, so the caller receives a presenter that already holds
            // its data.
            presenter.initialize(presenterData);
            return presenter;
        }

        log.error("Hud offer button must implement IOfferPresenter: {}", button.getClass().getSimpleName());
        return null;
    }

    /**
     * Rewrites only one case. The spine button combined with a ShowDialogActionData for
     * "HeroOfferDialog" becomes the hero button. For example, widget HudSpineOfferButton with that
     * dialog resolves to HudHeroOfferButton, while the same widget with another dialog or no
     * action stays HudSpineOfferButton.
     */
    private String resolveButtonId(HudOfferPresenterData presenterData) {
        String buttonId = presenterData.getButtonId();
        if (!HUD_SPINE_OFFER_BUTTON_ID.equals(buttonId)) {
            return buttonId;
        }

        IOfferActionData actionData = presenterData.getActionData();
        // A null action fails instanceof, so a presenter with no action keeps its own button id.
        if (!(actionData instanceof ShowDialogActionData showDialogActionData)) {
            return buttonId;
        }

        // Written with the literal first, so a null dialog id simply keeps the original button id.
        if (!"HeroOfferDialog".equals(showDialogActionData.getDialogId())) {
            return buttonId;
        }

        return HUD_HERO_OFFER_BUTTON_ID;
    }
}
