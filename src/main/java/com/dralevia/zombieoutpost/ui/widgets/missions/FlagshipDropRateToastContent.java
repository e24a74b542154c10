/*
 * Fills the popup opened from the drop-rate badge. It has a header naming the current flagship
 * event, one row per boosted skin showing its icon, title and bonus percent, and a fixed footer.
 * setData first formats the header from the controller's model, then rebuilds all rows from
 * SpecialSkinLootManager's skin chances. Tapping a row's icon opens that skin's info dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.SpecialSkinLootManager;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushModel;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class FlagshipDropRateToastContent extends Table {

    /**
     * The text is a format pattern; refreshInfoLabel fills it with the translated event title.
     */
    private final ILabel dropRateTextLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#4c4340"), I18NKeys.DURING_THE_EVENT_X_DROP_RATE.getKey());
    private final WidgetsContainer<ItemRow> rowsContainer;

    public FlagshipDropRateToastContent() {

        dropRateTextLabel.setAlignment(Align.center);
        dropRateTextLabel.setWrap(true);

        rowsContainer = new WidgetsContainer<>(1, 56);
        rowsContainer.defaults().growX().height(100).expandX();

        ILabel footerTextLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#4c4340"), I18NKeys.EVERY_SHOVEL_DROP_INFO.getKey());
        footerTextLabel.setAlignment(Align.center);
        footerTextLabel.setWrap(true);

        pad(30, 80, 45, 80);

        add(dropRateTextLabel).width(600).growX();
        row();
        add(rowsContainer).grow().spaceTop(50).padLeft(15);
        row();
        add(footerTextLabel).spaceTop(20).width(600);
    }


    public void setData(FlagshipRushController controller) {
        refreshInfoLabel(controller);

        refreshRows();
    }

    private void refreshInfoLabel(FlagshipRushController controller) {
        FlagshipRushModel model = controller.getModel();

        // With no model, or a model with no view id, the header keeps its previous or unformatted
        // text.
        if (model == null) {
            return;
        }

        String viewId = model.getViewId();

        if (viewId != null) {
            // The view id becomes an event title key, which is translated before being put into
            // the header pattern.
            String titleFromName = CalendarManager.getTitleFromName(viewId);

            Localization localization = API.get(Localization.class);
            dropRateTextLabel.format(localization.getTranslatedKey(titleFromName));
        }
    }

    private void refreshRows() {
        rowsContainer.freeChildren();

        ObjectMap<String, MilitaryGearSkinData> militaryGearSkinsMap = GameData.get().getMilitaryGearSkinsMap();
        SpecialSkinLootManager lootManager = API.get(SpecialSkinLootManager.class);
        ObjectFloatMap<String> skinChances = lootManager.getSkinChances();


        // Builds one row per map entry, in the map's iteration order. The key looks up the skin's
        // display data and the value is the bonus shown.
        for(ObjectFloatMap.Entry<String> entry : skinChances) {
            String skinName =  entry.key;
            float dropRate = entry.value;

            MilitaryGearSkinData skinData = militaryGearSkinsMap.get(skinName);

            // Rows come from the libGDX pool for ItemRow, which creates new ones through the
            // public no-argument constructor when the pool is empty.
            ItemRow row = Pools.obtain(ItemRow.class);
            row.setItem(skinData, dropRate);

            rowsContainer.add(row);
        }
    }


    /**
     * A pooled row with the icon on the left, the name above the bonus percent in the middle, and
     * an up-arrow on the right, all on a rounded background.
     */
    public static class ItemRow extends Table {
        Image itemIcon;
        PressableTable itemIconTable;

        ILabel itemNameLabel;
        ILabel increasePercentLabel;

        public ItemRow() {
            itemNameLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());
            itemNameLabel.setAlignment(Align.center);
            itemNameLabel.setWrap(true);

            increasePercentLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#f3ba47"));
            increasePercentLabel.setAlignment(Align.center);

            itemIcon = new Image();
            itemIcon.setScaling(Scaling.fit);

            itemIconTable = new PressableTable();
            itemIconTable.add(itemIcon).grow();

            Table infoTable = new Table();
            infoTable.add(itemNameLabel).growX().padTop(-35);
            infoTable.row();
            infoTable.add(increasePercentLabel).growX().spaceTop(15);

            Drawable bgDrawable = Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#d0c5bd"));

            setBackground(bgDrawable);

            Image arrowImage = new Image(Resources.getDrawable("ui-looting-rate-up-item-arrow"), Scaling.fit);

            // Negative padding lets the icon overhang the left, top and bottom edges of the row
            // background; the arrow likewise sits above the top edge.
            add(itemIconTable).growY().padLeft(-60).growY().padTop(-15).padBottom(-15);
            add(infoTable).expandY().top().growX();
            add(arrowImage).height(76).expandY().padTop(-24).top().padTop(-30).padRight(-5);
        }

        /**
         * Overwrites the icon, click action, title and percent, so a row reused from the pool
         * keeps nothing from its previous skin.
         */
        public void setItem(MilitaryGearSkinData skinData, float dropRate) {
            itemIcon.setDrawable(Resources.getDrawable(skinData.getIconPath()));
            // The click action captures skinData, so each reuse replaces the previous dialog
            // target.
            itemIconTable.setOnClick(() -> SkinInfoDialog.show(skinData));

            itemNameLabel.setText(skinData.getTitle());
            // The bonus is shown as "+", then the formatted drop rate, then "%".
            increasePercentLabel.setText(MiscUtils.append("+", MiscUtils.formatVerySmallFloat(dropRate), "%"));
        }
    }

}
