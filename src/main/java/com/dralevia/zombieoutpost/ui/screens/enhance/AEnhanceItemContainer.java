/*
 * Shows one enhanced item as a widget built by the subclass through makeContainer(), with a row
 * under it that reads previous level, green arrow, new level. Fields initialize in textual order,
 * so the instance initializer runs after the container and both labels exist. Callers fill the
 * widget through setData.
 */
package com.dralevia.zombieoutpost.ui.screens.enhance;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public abstract class AEnhanceItemContainer<D extends HasLevel, C extends Table & IDataContainer<D>> extends Table {
    /**
     * makeContainer() runs during this class's field initialization, before the subclass
     * constructor body, so an override must not rely on the subclass's own instance fields.
     */
    private final C container = makeContainer();

    public C getContainer() {
        return container;
    }

    private final ILabel previousLevel = Labels.make(GameFont.STROKED_28, Color.WHITE);
    private final ILabel currentLevel = Labels.make(GameFont.STROKED_28, Color.GREEN);

    {
        {
            Image arrow = new Image(Resources.getDrawable("ui-green-arrow-right"));

            Table innerLevelTable = new Table();
            innerLevelTable.defaults().space(10);

            innerLevelTable.add(previousLevel);
            innerLevelTable.add(arrow).size(32, 41);
            innerLevelTable.add(currentLevel);

            // The item widget gets a fixed 192 square cell, and the level row goes on the next
            // row, stretched to the full width.
            add(this.container).size(192);
            row();
            add(innerLevelTable).growX();
        }

    }

    /**
     * Levels are shown as the value plus one: a previousLevel of 2 and a data level of 3 display
     * as 3 and 4.
     */
    public void setData(D data, int previousLevel) {
        this.container.setData(data);
        this.previousLevel.setText(previousLevel + 1);
        this.currentLevel.setText(data.getLevel() + 1);
    }

    protected abstract C makeContainer();

}
