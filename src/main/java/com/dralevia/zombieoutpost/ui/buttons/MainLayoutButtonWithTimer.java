/*
 * Lays out a main-screen button with a countdown pill under it. The pill is shown only while a
 * deadline timestamp lies in the future. Subclasses call enableTimer to add or remove the pill row
 * and setUntilTimestamp to set the deadline. act then redraws the remaining seconds each frame and
 * hides the row once the deadline passes. The list and weight fields only hold the
 * IMainLayoutButton placement data.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DynamicTableList;

public class MainLayoutButtonWithTimer<T extends OffsetButton> extends Table implements IMainLayoutButton {

    /**
     * The deadline in epoch milliseconds. Zero means no countdown.
     */
    private long untilTimestamp;
    private T buttonWrapper;
    protected Table timerBg;
    private Cell<Table> timerBgCell;
    protected final ILabel timerLabel = Labels.make(GameFont.BOLD_16, ColorLibrary.WHITE.getColor());

    // main layout button fields
    private DynamicTableList list;
    private int weight;

    @Override
    public DynamicTableList getList() {
        return list;
    }

    @Override
    public void setList(DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public T getButtonWrapper() {
        return buttonWrapper;
    }

    public void setUntilTimestamp(long untilTimestamp) {
        this.untilTimestamp = untilTimestamp;
    }

    public MainLayoutButtonWithTimer(T buttonWrapper) {
        this(buttonWrapper, 180f);
    }

    public MainLayoutButtonWithTimer(T buttonWrapper, float size) {
        this(buttonWrapper, size, size);
    }

    public MainLayoutButtonWithTimer(T buttonWrapper, float width, float height) {
        this();
        initWithButton(buttonWrapper, width, height);
    }

    /**
     * This constructor only sets the label alignment. initWithButton must run before act, because
     * timerBg and timerBgCell stay null until then.
     */
    public MainLayoutButtonWithTimer() {
        timerLabel.setAlignment(Align.center);
    }

    protected void initWithButton(T buttonWrapper, float width, float height) {
        this.buttonWrapper = buttonWrapper;

        timerBg = new Table();

        constructTimerTable(timerBg);

        // The button sits in the top row, sized and aligned to the bottom right. The timer row
        // below is at least as wide as the button.
        add(this.buttonWrapper).expand().bottom().size(width, height).right();
        row();
        timerBgCell = add(timerBg).minWidth(width).right();
    }

    protected void constructTimerTable(Table table) {
        table.setBackground(Squircle.SQUIRCLE_16.getDrawable(Color.valueOf("#00000099")));
        table.add(timerLabel).grow();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // skip while the timer is not shown
        if (!timerBg.hasParent()) {
            return;
        }

        long now = System.currentTimeMillis();

        // Integer division truncates, so 1500 ms left shows 1 second and 999 ms left counts as 0,
        // which closes the timer.
        long seconds = (untilTimestamp - now) / 1000;

        if (seconds <= 0) {
            enableTimer(false);
        } else {
            timerLabel.setText(MiscUtils.formatSeconds((int) seconds));
            timerBg.setVisible(true);
        }
    }

    public void enableTimer(boolean enable) {
        if(enable) {
            // Re-adding the actor to its reserved cell brings the row back, with a 10-pixel gap
            // above it.
            timerBgCell.setActor(timerBg).spaceTop(10);
        } else {
            setUntilTimestamp(0);

            // Emptying the cell and zeroing its spacing collapses the timer row so it takes no
            // space.
            timerBgCell.setActor(null).space(0);
        }
    }
}
