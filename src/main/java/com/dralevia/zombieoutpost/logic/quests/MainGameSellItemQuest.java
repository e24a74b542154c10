/*
 * Tracks selling a number of one specific item: a CustomerPaidEvent adds one only when the paid
 * item matches the XML item. The icon is MainGameQuestSystem's slot icon for that item. The
 * description uses the slot's translated title from the current level data.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CustomerPaidEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;

public class MainGameSellItemQuest extends MainGameQuest {

    /**
     * Target sale count, read from a required integer attribute.
     */
    private int amount;
    /**
     * Item name, used as the slot name in level data and as the match key for paid events.
     */
    private String item;

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        amount = Integer.parseInt(element.getAttribute("amount"));
        item = element.getAttribute("item");
    }

    @Override
    public Drawable getIcon() {
        String slotIcon = API.get(MainGameQuestSystem.class).getSlotIcon(item);
        return Resources.getDrawable(slotIcon);
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui-quest-unlock-icon");
    }

    @Override
    public int getRequiredProgress() {
        return amount;
    }

    @Override
    public CharSequence getDescription() {
        String descTemplate = I18NKeys.MAIN_SELL.getKey();

        SlotDataXML slot = GameData.get().getCurrentLevelData().getSlotByName(item);
        if (slot == null) {
            // When the current level has no slot by that name, an error is printed and the item
            // name itself fills the template.
            System.err.println("quest item not present in location data");
            return API.get(Localization.class).format(descTemplate, item);
        }
        String title = slot.getTitle();
        CharSequence translatedTitle = API.get(Localization.class).getTranslatedKey(title);
        return API.get(Localization.class).format(descTemplate, translatedTitle);
    }

    @EventHandler
    public void onOrderComplete(CustomerPaidEvent event) {
        // The comparison is exact, so only payments for this item move progress.
        if (event.getItem().equals(item)) {
            setQuestProgress(getQuestProgress() + 1);
        }
    }

    @Override
    public boolean navigateToQuestSource() {
        return super.navigateToQuestSource();
    }
}
