/*
 * A pressable row with a label on the left and a 65-pixel squircle check box on the right, where
 * touching anywhere on the row flips its checked state. check() and uncheck() set the flag, fire
 * the optional boolean callback, and then add or remove one check-mark wrapper that is built once
 * and reused. The MStat constructor and the String constructor both chain to the font constructor.
 * The MStat one adds a card background and shows the stat's translated title, and the String one
 * shows the tag text as given.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.IBooleanCompletion;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class TextCheckMarkWidget extends PressableTable {

    /**
     * Starts false, so the first touch calls check(); only check() and uncheck() change it.
     */
    private boolean checked = false;

    protected ILabel nameLabel;
    private final PressableTable checkMarkContainer;
    private Cell<ILabel> nameLabelCell;
    private final Table checkMarkWrapper;

    private MStat mStat;

    public TextCheckMarkWidget(GameFont nameLabelGameFont) {
        this.nameLabel = Labels.make(nameLabelGameFont, Color.valueOf("#4a403e"));
        this.nameLabel.setEllipsis(true);
        padTop(30);
        padBottom(30);

        checkMarkContainer = new PressableTable();

        checkMarkContainer.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#beada3")));
        Image checkMark = new Image(Resources.getDrawable("ui-gear-set-equipped-checkmark"), Scaling.fit);

        nameLabelCell = add(nameLabel).expandX().left().padLeft(28);
        add(checkMarkContainer).expandX().right().padRight(20).size(65f);
        setPressedScale(0.97f);
        // The flag is read when the touch goes down: false leads to check(), true to uncheck().
        setOnTouchDown(() -> {
            if (checked) {
                uncheck();
            } else {
                check();
            }
        });

        // The wrapper fills the check box, so the 62x46 image is laid out inside the 65x65
        // container; the same instance is added and removed on every toggle.
        checkMarkWrapper = new Table();
        checkMarkWrapper.setFillParent(true);
        checkMarkWrapper.add(checkMark).grow().size(62, 46);
    }

    public boolean isChecked() {
        return checked;
    }

    public PressableTable getCheckMarkContainer() {
        return checkMarkContainer;
    }

    public Cell<ILabel> getNameLabelCell() {
        return nameLabelCell;
    }

    public ILabel getNameLabel() {
        return nameLabel;
    }

    public MStat getMStat() {
        return mStat;
    }

    /**
     * Stays null unless set, and check() and uncheck() skip the call while it is null.
     */
    protected IBooleanCompletion onCheckedChanged;
    public void setOnCheckedChanged(IBooleanCompletion onCheckedChanged) {
        this.onCheckedChanged = onCheckedChanged;
    }

    /**
     * mStat must be non-null, because its title key is read right away and translated through the
     * Localization module.
     */
    public TextCheckMarkWidget(MStat mStat) {
        this(GameFont.BOLD_36);
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#dccbc1")));
        this.mStat = mStat;
        String titleKey = mStat.getTitle();
        String stat = API.get(Localization.class).getTranslatedKey(titleKey).toString();
        nameLabel.setText(stat);
    }

    public TextCheckMarkWidget(String tag) {
        this(GameFont.BOLD_28);
        this.nameLabel.setText(tag);
    }

    /**
     * The callback runs before the image is attached. Calling check() while already checked still
     * fires the callback with true.
     */
    public void check() {
        checked = true;
        if (onCheckedChanged != null) onCheckedChanged.run(true);
        checkMarkContainer.addActor(checkMarkWrapper);
    }
    /**
     * Fires the callback with false even when the row was already unchecked; removing a wrapper
     * that is not attached has no effect.
     */
    public void uncheck() {
        checked = false;
        if (onCheckedChanged != null) onCheckedChanged.run(false);
        checkMarkContainer.removeActor(checkMarkWrapper);
    }

}
