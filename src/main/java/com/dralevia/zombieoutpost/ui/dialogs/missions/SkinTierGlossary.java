/*
 * Shows every skin of one tier as a grid of locked or unlocked items inside a scroll pane, and
 * tapping an item opens SkinInfoDialog for that skin. setData must be called before show: it
 * stores the tier, collects that tier's skins from GameData, sets the tier icon and rebuilds the
 * grid. show throws if no tier has been set. The header with tier icon and title is built inside
 * the content, because constructTitleSegment is overridden to add nothing.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.SkinInventoryItemContainer;

public class SkinTierGlossary extends ADialog {

    private WidgetsContainer<SkinInventoryItemContainer> scrollPaneContent;

    /**
     * Skins of the current tier, rebuilt on each setData.
     */
    private Array<MilitaryGearSkinData> skinDataModelArray;
    private Image tierIconImage;

    /**
     * Null until setData runs; show refuses to open without it.
     */
    private MilitaryGearSkinTier tier;

    public SkinTierGlossary() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table segment) {
        tierIconImage = new Image();
        // fillY scales the tier icon to fill the 55 height of its cell.
        tierIconImage.setScaling(Scaling.fillY);

        scrollPaneContent = new WidgetsContainer<>(232, 4, 30);
        scrollPaneContent.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        scrollPaneContent.pad(30, 55, 70, 55);

        // Clears the click callback that repopulate sets, so a pooled container does not keep a
        // previous skin's action.
        scrollPaneContent.setWidgetReset(widget -> {
            widget.setOnClick(null);
        });

        CustomScrollPane skinsScrollPane = WidgetLibrary.SCROLL_PANE(scrollPaneContent);

        ILabel titleLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), MiscUtils.keyToUpperCase(I18NKeys.TIER_SKINS.getKey()));

        Table titleSegment = new Table();
        titleSegment.pad(30);
        titleSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("bebab7")));
        titleSegment.add(tierIconImage).height(55);
        titleSegment.add(titleLabel).spaceLeft(20);

        segment.pad(30f, 55f, 30f, 55f);
        segment.add(titleSegment);
        segment.row();
        // Grid content taller than 1200 scrolls rather than growing the dialog.
        segment.add(skinsScrollPane).maxHeight(1200).growX().spaceTop(50);
    }

    @Override
    public void show() {
        if (tier == null) {
            throw new IllegalArgumentException("You need to specify a current tier for a glossary dialog!");
        }
        super.show();
    }

    /**
     * Frees the previous items, then obtains one pooled container per skin of the current tier.
     */
    private void repopulate() {
        scrollPaneContent.freeChildren();
        for (MilitaryGearSkinData skinDataModel : skinDataModelArray) {
            final SkinInventoryItemContainer segment = Pooling.WIDGET_POOL.obtain(SkinInventoryItemContainer.class);
            segment.setData(skinDataModel);
            // The lambda captures this iteration's skin, so each item opens its own skin's info.
            segment.setOnClick(() -> {
                DialogManager.get(SkinInfoDialog.class).setData(skinDataModel);
                DialogManager.show(SkinInfoDialog.class);
            });
            // An item is locked when its skin name is missing from the save data's unlocked skin
            // set.
            segment.setLocked(!API.get(SaveData.class).get().getMissionsData().getUnlockedMilitaryGearSkins().contains(skinDataModel.getName()));
            scrollPaneContent.add(segment);
        }
    }

    /**
     * Linear scan over all skins keeping those whose tier equals the given one; the result follows
     * the map's iteration order and is empty if no skin matches.
     */
    private Array<MilitaryGearSkinData> getForTier(MilitaryGearSkinTier tier) {

        final Array<MilitaryGearSkinData> dataArray = new Array<>();

        for (ObjectMap.Entry<String, MilitaryGearSkinData> skinModelEntry : GameData.get().getMilitaryGearSkinsMap()) {
            final MilitaryGearSkinData model = skinModelEntry.value;

            if (!model.getTier().equals(tier)) continue;


            dataArray.add(model);
        }

        return dataArray;

    }

    /**
     * Uses tierIconImage and scrollPaneContent, so constructContent must have run first; the tier
     * is stored before repopulating so show accepts it afterwards.
     */
    public void setData(MilitaryGearSkinTier tier) {
        this.tier = tier;
        this.skinDataModelArray = getForTier(tier);
        tierIconImage.setDrawable(tier.getIcon());
        repopulate();
    }

    // this dialog has no title segment
    @Override
    protected void constructTitleSegment(Table table) {}
}
