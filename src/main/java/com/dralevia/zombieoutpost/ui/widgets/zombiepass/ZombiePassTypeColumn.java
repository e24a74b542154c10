/*
 * Lays out one vertical column of reward widgets for a single reward type. A subclass supplies the
 * background, which fills the whole column. addReward appends each widget as a new row of an inner
 * table and records it in the list that subclasses refresh in updateWidgets. resetContent empties
 * both the rows and that list.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;

public abstract class ZombiePassTypeColumn extends Table {
    public static final int OVERSCROLL_SIZE = 700;
    private final Table content = new Table();
    private final Array<ZombiePassRewardWidget> widgets;

    public Array<ZombiePassRewardWidget> getWidgets() {
        return widgets;
    }

    public ZombiePassTypeColumn(float gap) {
        // The inner table is top-aligned, with 131 units of padding above and below, and rows
        // separated by the gap passed in.
        content.top().padTop(131).padBottom(131).defaults().space(gap);
        widgets = new Array<>();
        Table bg = constructBackground();
        bg.setFillParent(true);

        // The background is added as a plain actor, not as a table cell, so cell layout never
        // places it; setFillParent keeps it matching the column's size.
        addActor(bg);

        // The bottom padding of OVERSCROLL_SIZE leaves empty room below the last reward.
        padTop(770).padBottom(OVERSCROLL_SIZE);
        add(content).grow().spaceTop(80);
    }

    public float getRewardsContentHeight() {
        return content.getHeight();
    }

    public void addReward(int levelIndex, ARewardPayload reward) {
        ZombiePassRewardWidget widget = ZombiePassRewardWidget.MAKE(reward, levelIndex, getRewardType());

        // The wrapper Group starts with zero size, so shifting the widget by half its width and
        // height centres it on the point where the row places the wrapper.
        widget.setPosition(-widget.getWidth() / 2.0f, -widget.getHeight() / 2.0f);

        Group wrapper = new Group();
        wrapper.addActor(widget);
        wrapper.debug();

        content.add(wrapper).row();

        widgets.add(widget);
    }

    public abstract void updateWidgets();

    public void resetContent() {
        // Only the inner table's rows are removed, so the background actor stays in place for the
        // next rewards.
        content.clearChildren();
        widgets.clear();
    }

    protected abstract Table constructBackground();

    protected abstract ZombiePassGameData.RewardType getRewardType();
}
