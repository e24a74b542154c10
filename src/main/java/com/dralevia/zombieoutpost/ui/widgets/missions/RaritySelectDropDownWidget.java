/*
 * Drop-down for picking a military rarity threshold. The button shows the chosen rarity's title in
 * that rarity's colour, and the opened list holds one pressable row per rarity in
 * MilitaryRarity.CACHE. Rows are kept in a map by rarity, so select can highlight the chosen row,
 * clear the others and refresh the button label. On construction, the preferred rarity for the
 * saved shovel level becomes the initial selection.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.DropDownMenu;

public class RaritySelectDropDownWidget extends DropDownMenu {

    public static final int RARITY_HEIGHT = 100;

    private MilitaryRarity currentRaritySelected;

    private ILabel current;

    private final ObjectMap<MilitaryRarity, SingularDropDownWidget> allWidgets = new ObjectMap<>();

    public MilitaryRarity getCurrentRaritySelected() {
        return currentRaritySelected;
    }


    /**
     * The list must be built before select runs, because select walks allWidgets to set the
     * highlight.
     */
    public RaritySelectDropDownWidget() {
        super();

        this.duration = 0.07f;

        constructDropDownTable();

        MilitaryRarity preferredRarity = MilitaryRarity.fromNumber(MissionBalance.getPreferredRarity(
                API.get(SaveData.class).get().getMissionsData().getShovelLevel()));
        select(preferredRarity);
    }

    @Override
    protected void buildButtonContent(Table contentTable) {
        // Rarity 0 is only a placeholder: each select call rewrites this label's colour and text.
        MilitaryRarity defaultSelectedRarity = MilitaryRarity.fromNumber(0);

        current = Labels.make(GameFont.STROKED_24, I18NKeys.RARITY_AND_ABOVE.getKey());
        current.setColor(defaultSelectedRarity.getStyle().getTextColor());
        current.setEllipsis(true);
        current.format(API.get(Localization.class).getTranslatedKey(defaultSelectedRarity.getTitle()));

        contentTable.add(current).expandX().left().width(620).padLeft(32);
    }

    private void constructDropDownTable() {

        dropDownContent.setBackground(
                Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor())
        );
        dropDownContent.padBottom(20);

        for (MilitaryRarity militaryRarity : MilitaryRarity.CACHE) {

            final SingularDropDownWidget widget = new SingularDropDownWidget(militaryRarity);

            dropDownContent.add(widget).width(674).height(100);
            dropDownContent.row();

            // A click on a row is ignored while the menu is collapsed. Otherwise the row's rarity
            // is selected and the menu closes.
            widget.setOnClick(() -> {
                if(!isDroppedDown()) return;
                select(widget.rarity);
                unDrop();
            });

            allWidgets.put(militaryRarity, widget);
        }
    }

    /**
     * Compares rows with equals, so only rows whose rarity matches are highlighted and every other
     * row loses its highlight. It writes to current, so the button content must already be built.
     */
    public void select(MilitaryRarity rarity) {
        currentRaritySelected = rarity;

        for (ObjectMap.Entry<MilitaryRarity, SingularDropDownWidget> entry : allWidgets) {
            SingularDropDownWidget singularDropDownWidget = entry.value;
            if (singularDropDownWidget.rarity.equals(currentRaritySelected)) {
                singularDropDownWidget.highlightAsSelected();
            } else {
                singularDropDownWidget.removeHighLight();
            }
        }

        // bring the "yo" actor to the front of the button's children
        button.findActor("yo").toFront();


        current.setColor(rarity.getStyle().getTextColor());
        current.format(API.get(Localization.class).getTranslatedKey(rarity.getTitle()));
    }

    /**
     * One list row, holding a label and a checkmark wrapper that both fill the row. The checkmark
     * is attached only while the row is highlighted.
     */
    private static class SingularDropDownWidget extends PressableTable {
        private final MilitaryRarity rarity;

        private final Table checkmarkIconWrapper;

        public SingularDropDownWidget(MilitaryRarity rarity) {
            this.rarity = rarity;

            setPressedScale(0.98f);

            pad(40, 18, 40, 23);

            ILabel currentLabel = Labels.make(GameFont.STROKED_24, I18NKeys.RARITY_AND_ABOVE.getKey());
            currentLabel.setColor(rarity.getStyle().getTextColor());
            currentLabel.setEllipsis(true);
            currentLabel.format(API.get(Localization.class).getTranslatedKey(rarity.getTitle()));

            Image checkmarkIcon = new Image(Resources.getDrawable("ui-gear-set-equipped-checkmark"));

            checkmarkIconWrapper = new Table();
            checkmarkIconWrapper.setFillParent(true);
            checkmarkIconWrapper.add(checkmarkIcon).size(62, 52).expand().right().padRight(36);

            Table labelWrapper = new Table();
            labelWrapper.setFillParent(true);
            labelWrapper.add(currentLabel).expandX().left().width(620).padLeft(26);

            addActor(labelWrapper);
        }

        /**
         * Calling this on a row that is already highlighted does no harm: adding an actor first
         * detaches it from its current parent, so the checkmark is never duplicated.
         */
        public void highlightAsSelected() {

            setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#e7d6cc")));

            addActor(checkmarkIconWrapper);
        }


        /**
         * Removing the checkmark when it is not attached has no effect.
         */
        public void removeHighLight() {

            setBackground((Drawable) null);

            removeActor(checkmarkIconWrapper);
        }
    }
}
