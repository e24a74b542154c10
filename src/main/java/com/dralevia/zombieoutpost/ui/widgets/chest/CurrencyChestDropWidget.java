/*
 * Shows a currency drop by using its data string as a key into the game's item map and showing
 * that item's drawable, and always reports common rarity.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.dralevia.engine.data.Rarity;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;

public class CurrencyChestDropWidget extends BasicChestDropWidget {



    @Override
    public void setData(String data) {
        PeacefulGearItemData itemData = GameData.get().getItemMap().get(data);
        icon.setDrawable(itemData.getDrawable());
    }

    @Override
    public Rarity getRarity() {
        return Rarity.COMMON;
    }
}
