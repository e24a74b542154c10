/*
 * Pooled wrapper around the actor a shop popup displays: either a standalone actor or a section
 * borrowed from the base shop page. Instances come from the two static obtain methods. release
 * detaches the actor, hands any borrowed section back to its page, then frees the wrapper to the
 * data pool.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.AShopSectionWidget;

public class ShopPopupContent implements Pool.Poolable {

    static {
        // Registers the factory when the class is first initialised, before any obtain call
        // reaches the pool.
        Pooling.DATA_POOL.addPool(ShopPopupContent::new, ShopPopupContent.class);
    }

    private Actor actor;
    private BaseShopPage borrowedFromPage;
    private String borrowedGroupId;

    public Actor getActor() {
        return actor;
    }

    public static ShopPopupContent obtainForActor(Actor actor) {
        if (actor == null) {
            return null;
        }

        final ShopPopupContent content = Pooling.DATA_POOL.obtain(ShopPopupContent.class);
        content.actor = actor;
        return content;
    }

    public static ShopPopupContent obtainForBorrowedSection(BaseShopPage shopPage, String groupId) {
        // Null or empty input returns null without taking a pooled object, so callers must handle
        // a missing wrapper.
        if (shopPage == null || groupId == null || groupId.isEmpty()) {
            return null;
        }

        // If the page cannot lend the section, null is returned and no pool object is taken.
        final AShopSectionWidget section = shopPage.borrowSectionForPopup(groupId);
        if (section == null) {
            return null;
        }

        final ShopPopupContent content = Pooling.DATA_POOL.obtain(ShopPopupContent.class);
        content.actor = section;
        content.borrowedFromPage = shopPage;
        content.borrowedGroupId = groupId;
        return content;
    }

    public void release() {
        if (actor != null && actor.hasParent()) {
            actor.remove();
        }

        // Only wrappers built by obtainForBorrowedSection set these fields, so plain-actor content
        // skips the restore.
        if (borrowedFromPage != null && borrowedGroupId != null && !borrowedGroupId.isEmpty()) {
            borrowedFromPage.restoreBorrowedSection(borrowedGroupId);
        }

        // Freed last, because the pool's reset clears the fields that the steps above still read.
        Pooling.DATA_POOL.free(this);
    }

    @Override
    public void reset() {
        actor = null;
        borrowedFromPage = null;
        borrowedGroupId = null;
    }
}
