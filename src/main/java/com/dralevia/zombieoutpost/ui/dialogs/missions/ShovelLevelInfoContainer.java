/*
 * Abstract shovel level card: a rounded panel with a part icon on the left and, on the right, a
 * level label and info button above a description limited to three rows. Subclasses supply the
 * label key, description key, icon path and toast content. The base constructor calls all of
 * these, so overrides must not depend on subclass fields. setData records the rarity style and
 * shows the level, and instances are made through Builder with a Factory.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.utils.InternationalTextArea;

public abstract class ShovelLevelInfoContainer extends Table {
    private final ILabel levelLabel;
    protected PressableTable infoButton;

    protected RarityStyle currentStyle;

    public RarityStyle getCurrentStyle() {
        return currentStyle;
    }

    protected ShovelLevelInfoContainer() {

        setBackground(Squircle.SQUIRCLE_114.getDrawable(Color.valueOf("#dccbc1")));

        // The label is created from the key once; setData only fills in its number.
        levelLabel = Labels.make(GameFont.STROKED_32, getLevelLabelKey());

        infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        // By default each tap rebuilds the toast content, so it reflects whatever the subclass
        // reads at that moment.
        infoButton.setOnClick(() -> {
            Table toastContentTable = constructInfoToastContent();
            ToastSystem.getInstance().showToast(infoButton, toastContentTable);
        });

        // Built after infoButton and levelLabel exist, because constructContent places both.
        Table content = constructContent();

        add(content).grow();
    }

    private Table constructContent() {
        Image icon = new Image(Resources.getDrawable(getIconDrawablePath()));

        InternationalTextArea description = InternationalTextArea.make(GameFont.BOLD_20, Color.valueOf("#594a46"));
        description.setText(getDescriptionKey());
        description.setEllipsis(true);
        description.setInitialRows(3);

        Table infoTable = new Table();

        infoTable.add(levelLabel).spaceRight(22f);
        infoTable.add(infoButton).expandX().left();
        infoTable.row();
        infoTable.add(description).colspan(2).width(520f).spaceTop(10f);

        Table contentTable = new Table();

        contentTable.pad(5f, 65f, 5f, 100f).defaults().space(20f);

        contentTable.add(icon).size(173, 187);
        contentTable.add(infoTable);

        return contentTable;
    }

    protected abstract Table constructInfoToastContent();

    protected abstract String getLevelLabelKey();

    protected abstract String getDescriptionKey();

    protected abstract String getIconDrawablePath();


    /**
     * The shown number is level + 1, so level 0 displays as 1.
     */
    public void setData(int level, RarityStyle rarityStyle) {
        this.currentStyle = rarityStyle;

        levelLabel.format(level + 1);
    }


    public interface Factory<T extends ShovelLevelInfoContainer> {
        T create();
    }

    /**
     * Each build() call delegates to the factory and returns a new card.
     */
    public static class Builder<T extends ShovelLevelInfoContainer> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public T build() {
            return factory.create();
        }
    }
}
