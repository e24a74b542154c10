/*
 * Multiplies the profit of one named item slot by the perk's mul. The slot name read from XML ties
 * the parts together: execute boosts that slot's profit parameter. The description and icon look
 * the slot up in the current level's data to get its translated title and its icon.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class ItemProfitXBooster extends LevelUpgradeBooster {
    private String itemName;

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {
        super.loadFromPerkXml(xml);

        // Both attributes are required, because getAttribute and getFloatAttribute without
        // defaults throw when the attribute is missing.
        itemName = xml.getAttribute("item");
        value = xml.getFloatAttribute("mul");
    }

    @Override
    public CharSequence getGeneratedDescription(IBoosterOwner boosterOwner) {
        // The slot lookup goes through the current level, so the description depends on which
        // level is loaded when it is generated.
        String title = GameData.get().getCurrentLevelData().getSlotByName(itemName).getTitle();
        String actualTitle = API.get(Localization.class).getTranslatedKey(title).toString();
        // The int cast drops any fraction, so a mul of 2.5 is shown as 2.
        return API.get(Localization.class).format(I18NKeys.X_N_TO_ITEMNAME_PROFITS.getKey(), (int)value, actualTitle);
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        super.execute(reporter, owner);

        reporter.boost(GameParams.ITEM_PROFIT_MUL.get(itemName), getValue());
    }

    @Override
    public Table createIconView() {
        String itemIcon = "" + GameData.get().getCurrentLevelData().getSlotByName(itemName).getIcon();
        String icon = GameData.get().getCurrentLevelData().isAsm() ? GameData.get().getCurrentLevelData().getSlotByName(itemName).getIcon() : itemIcon;

        Table table = initBasicIconView(icon);
        // The profits badge is laid over the slot icon as a free actor on top of the table's cell,
        // scaled by 1.1.
        Image image = new Image(Resources.getDrawable("ui-profits-icon"), Scaling.fit);
        image.setScale(1.1f);
        table.addActor(image);
        return table;
    }
}
