/*
 * Converts optional text fields from placement config into a page class, a navigation state or a
 * popup show mode. When a non-blank value cannot be resolved, it logs a warning that names the
 * placement type and id. Null or blank input counts as not set: page and state return null, which
 * means no gating, and the show mode falls back to QUEUED. The class holds no state.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements;

import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.page.PageOfferTriggerPageResolver;
import com.dralevia.zombieoutpost.ui.main.APage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfferPlacementReadinessResolver {
    private static final Logger log = LoggerFactory.getLogger(OfferPlacementReadinessResolver.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private OfferPlacementReadinessResolver() {
    }

    public static Class<? extends APage> resolvePageClass(String placementTypeId,
                                                          String placementId,
                                                          String pageName) {
        // A blank name returns null without a warning; only a non-blank name that fails to resolve
        // is logged.
        if (pageName == null || pageName.trim().isEmpty()) {
            return null;
        }
        // The name is passed on untrimmed; resolution is left to the page trigger resolver.
        Class<? extends APage> pageClass = PageOfferTriggerPageResolver.resolvePageClass(pageName);
        if (pageClass != null) {
            return pageClass;
        }
        log.warn("{} placement {} has unresolved page '{}'. Page gating will be skipped.",
                placementTypeId, placementId, pageName);
        return null;
    }

    public static Navigation.NavigationState resolveNavigationState(String placementTypeId,
                                                                    String placementId,
                                                                    String stateName) {
        if (stateName == null || stateName.trim().isEmpty()) {
            return null;
        }
        // As with pages, a null result from fromString means the state gate is dropped after the
        // warning below.
        Navigation.NavigationState state = Navigation.NavigationState.fromString(stateName);
        if (state != null) {
            return state;
        }
        log.warn("{} placement {} has unresolved state '{}'. State gating will be skipped.",
                placementTypeId, placementId, stateName);
        return null;
    }

    /**
     * Only logs the warning; the caller decides whether to ignore the target.
     */
    public static void logUnsupportedPopupTargetConfig(String placementId) {
        log.warn("Popup placement {} should not define dialog/screen target. Target is configured by popup presenter.",
                placementId);
    }

    /**
     * For example, null or blank gives QUEUED silently, "force" gives FORCE if fromString matches
     * it, and "later" logs a warning and gives QUEUED.
     */
    public static PopupPlacementShowMode resolvePopupShowMode(String placementTypeId,
                                                               String placementId,
                                                               String showMode) {
        if (showMode == null || showMode.trim().isEmpty()) {
            return PopupPlacementShowMode.QUEUED;
        }
        PopupPlacementShowMode parsed = PopupPlacementShowMode.fromString(showMode);
        if (parsed != null) {
            return parsed;
        }
        log.warn("{} placement {} has unresolved showMode '{}'. Falling back to queued.",
                placementTypeId, placementId, showMode);
        return PopupPlacementShowMode.QUEUED;
    }
}
