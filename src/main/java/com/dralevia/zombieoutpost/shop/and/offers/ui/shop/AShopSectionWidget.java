/*
 * Base table for a shop section that stores its section data and gives no-op defaults for offer
 * handling, repopulation, item registration and animation. The addOffer overloads chain from three
 * arguments down to one. A subclass overriding only addOffer(Actor) therefore receives every call
 * with priority and weight dropped, and the base versions report false and empty.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.ui.IAnimatable;

public abstract class AShopSectionWidget extends Table implements IAnimatable {
    protected ShopSectionData sectionData;

    public ShopSectionData getSectionData() {
        return sectionData;
    }

    public void initialize(ShopSectionData sectionData) {
        this.sectionData = sectionData;
    }

    public boolean addOffer(Actor widget, int priority) {
        return addOffer(widget);
    }

    public boolean addOffer(Actor widget, int priority, int weight) {
        return addOffer(widget, priority);
    }

    public boolean addOffer(Actor widget) {
        return false;
    }

    public boolean removeOffer(Actor widget) {
        return false;
    }

    public boolean isEmpty() {
        return true;
    }

    public void repopulate() {
    }

    public void registerItems(ObjectMap<String, ?> contextMap) {
    }

    @Override
    public void animate(float delta) {
    }
}
