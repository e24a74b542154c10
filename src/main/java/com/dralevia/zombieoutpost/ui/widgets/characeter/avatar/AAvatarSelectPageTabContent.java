/*
 * Base for the tabs of an avatar and cosmetics selection page: a rounded panel that registers
 * itself with the event module when constructed, with subclasses supplying what happens when the
 * tab is selected or refreshed. It also holds layout constants for character and avatar grids, and
 * a comparator that puts unlocked items before locked ones. A helper previews an item on the
 * cosmetics page only while that page is showing. A nested equip control swaps between an active
 * button and an equipped plate in one cell.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.CosmeticsItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;
import lombok.Getter;

import java.util.Comparator;

public abstract class AAvatarSelectPageTabContent extends Table implements EventListener {

    public static final int CHARACTERS_PER_ROW = 4;
    public static final int CHARACTER_WIDTH = 240;
    public static final int CHARACTER_HEIGHT = 320;
    public static final int CHARACTER_SPACE = 75;

    protected static final int AVATARS_PER_ROW = 5;
    protected static final int AVATAR_WIDTH = 230;
    protected static final int AVATAR_HEIGHT = 230;
    protected static final int AVATAR_SPACE = 35;
    @Getter
    protected Table bottomPanelButtons;

    public abstract void onTabSelected();

    public abstract void refreshTab();

    /**
     * One fixed-width cell holds either the equip button or the equipped plate; the constructor
     * starts in the equip state, and each show method swaps the actor and sets the height that
     * fits it.
     */
    public static class CosmeticsBottomPanelButton extends Table {
        private final JuicyTextButton actionButton;
        /**
         * Typed as Cell<?> because it holds two different actor types over its life.
         */
        private final Cell<?> buttonCell;
        private final Table disabledButton;

        public CosmeticsBottomPanelButton() {
            actionButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.BOLD_40, I18NKeys.EQUIP.getKey());
            // Only the enabled label colour is set here; the button's other colours come from the
            // YELLOW_JUICY_50_20 style.
            actionButton.setEnabledLabelColor(Color.valueOf("#9e5f24"));
            // The cell starts empty, and the actor is put in by showEquipButton below. Its width stays
            // at 530 in both states.
            buttonCell = add().width(530);

            disabledButton = new Table();
            ILabel label = Labels.make(GameFont.BOLD_40, Color.valueOf("#d0c4bc"), I18NKeys.EQUIPPED.getKey());
            disabledButton.setBackground(Resources.getDrawable("ui-tab-bar-button-pressed"));
            disabledButton.add(label);
            showEquipButton();
        }


        public void setOnClick(Runnable onClick) {
            actionButton.setOnClick(onClick);
        }

        public void showEquippedPlate() {
            // The plate is set 20 shorter than the button (180 against 200), so the row height
            // changes when the state flips.
            buttonCell.setActor(disabledButton).height(180);
        }

        public void showEquipButton() {
            buttonCell.setActor(actionButton).height(200);
        }

    }

    protected final Comparator<CosmeticsItemData> itemOrderComparator = new Comparator<CosmeticsItemData>() {
        @Override
        public int compare(CosmeticsItemData o1, CosmeticsItemData o2) {
            // Two items with the same unlock state compare as 0, so under a stable sort each group
            // keeps its prior order.
            if (o1.isUnlocked() && !o2.isUnlocked()) {
                return -1;
            } else if (!o1.isUnlocked() && o2.isUnlocked()) {
                return 1;
            } else {
                return 0;
            }
        }
    };


    protected void showItem(String itemId) {
        CosmeticsPage cosmeticsPage = PageManager.get(CosmeticsPage.class);
        // When the cosmetics page is not shown, the call does nothing.
        if (cosmeticsPage.isShown()) {
            cosmeticsPage.initCharacter(itemId);
        }
    }

    public AAvatarSelectPageTabContent() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cbc8c5")));
        // Registration runs in the base constructor, so each subclass instance is registered
        // before its own constructor body and field initializers run.
        API.get(EventModule.class).registerEventListener(this);
    }

}
