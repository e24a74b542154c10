/*
 * Loot drop that grants one gear item: startDrop resolves an undecided payload into a concrete
 * item name and shows that item's drawable, and startCollect adds the item to SaveData, fires
 * ItemListUpdated and flies the icon to the profit-modes page button. The payload object is built
 * once per pooled instance in buildActor and refiltered on every drop.
 */
package com.dralevia.zombieoutpost.game.entities.loot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.ItemListUpdated;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class ItemDropEntity extends LootItemEntity {
    static {
        Pooling.ENTITY_POOL.addPool(ItemDropEntity::new, ItemDropEntity.class);
    }

    /**
     * image and payload are assigned in buildActor during the superclass constructor, so they must
     * keep having no initializers.
     */
    private Image image;
    private UndecidedItemPayload payload;
    private String itemName;

    @Override
    protected Actor buildActor() {
        image = new Image();
        image.setScaling(Scaling.fit);
        image.setSize(60, 60);

        payload = new UndecidedItemPayload();
        payload.setFixedItemCount(1);

        return image;
    }

    @Override
    protected void startDrop(float x, float y) {
        super.startDrop(x, y);

        // The filter is reset to COMMON first so a RARE roll from an earlier drop does not carry
        // over; about one drop in ten is upgraded to RARE.
        payload.setRarityFilter(PeacefulRarity.COMMON);

        // chance for rare
        if(MathUtils.randomBoolean(0.1f)){
            payload.setRarityFilter(PeacefulRarity.RARE);
        }

        ObjectIntMap<String> beginningEaquip = payload.collapseToItems();

        itemName = "";
        // Only the first key is used; the count in the map is ignored because exactly one item is
        // granted.
        for (ObjectIntMap.Entry<String> entry : beginningEaquip) {
            itemName = entry.key;
            break;
        }

        PeacefulGearItemData gearItemData = GameData.get().getItemMap().get(itemName);
        Drawable drawable = gearItemData.getDrawable();

        image.setDrawable(drawable);
    }

    @Override
    protected void startCollect() {
        super.startCollect();

        SaveData saveData = API.get(SaveData.class);
        saveData.addItem(itemName, 1, payload.getOrigin(), payload.getOriginType());

        API.get(EventModule.class).quickFire(ItemListUpdated.class);

        FlyOutCurrency.execute(GameData.get().getItemMap().get(itemName).getDrawable(), position.x, position.y, GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton(), 1);
    }
}
