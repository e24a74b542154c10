/*
 * Multiplies the speed of one slot, named by the perk's item attribute, by the perk's mul. execute
 * reports to that slot's speed parameter. The description and icon look the slot up in the current
 * level data to get its translated title and its icon. Unlike the global profit boosters, it has
 * no ASM check.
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
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class SlotSpeedBooster extends LevelUpgradeBooster {
    private String slotName;

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        super.execute(reporter, owner);

        reporter.boost(GameParams.SLOT_SPEED_MUL.get(slotName), getValue());
    }

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {
        super.loadFromPerkXml(xml);
        // Both item and mul are required; the getters throw when either is missing.
        slotName = xml.getAttribute("item");
        value = xml.getFloatAttribute("mul");
    }

    @Override
    public CharSequence getGeneratedDescription(IBoosterOwner boosterOwner) {
        String title = GameData.get().getCurrentLevelData().getSlotByName(slotName).getTitle();
        String actualTitle = API.get(Localization.class).getTranslatedKey(title).toString();
        // Unlike the item profit description, the value is passed through simplifyFloat instead of
        // being cast to int.
        return API.get(Localization.class).format(I18NKeys.X_N_TO_ITEMNAME_SPEED.getKey(), MiscUtils.simplifyFloat(value), actualTitle);
    }

    @Override
    public Table createIconView() {
        String itemIcon = "" + GameData.get().getCurrentLevelData().getSlotByName(slotName).getIcon();
        String icon = GameData.get().getCurrentLevelData().isAsm() ? GameData.get().getCurrentLevelData().getSlotByName(slotName).getIcon() : itemIcon;

        Table table = initBasicIconView(icon);
        // The speed badge is added as a free actor over the slot icon, scaled by 1.15 and offset
        // by -10, -15 so that it sits down and to the left of the table origin.
        Image image = new Image(Resources.getDrawable("ui-speed-icon"), Scaling.fit);
        image.setScale(1.15f);
        image.setPosition(-10, -15);
        table.addActor(image);
        return table;
    }
}
