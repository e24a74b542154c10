/*
 * Draws a clickable toast that floats above a point in the game world. It shows the UC currency
 * icon with either a countdown or the amount ready to claim. Each act frame converts the stored
 * world position to UI coordinates, moves the widget there, and refreshes the timer text and icon.
 * evaluateContent swaps the single content cell between the timer table and the count table. A
 * click opens the claim dialog when a claim is ready and shakes the widget otherwise.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.lte.awesome.UcRwCharacter;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMUCClaimDialog;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;

public class ASMRWUCGainWidget extends PressableTable {
    /**
     * Second row of the content table. It holds either timerTable or countTable.
     */
    private Cell<?> cell;
    private Image ucIcon;
    private Label timerLabel;
    private Table timerTable;
    private Label countLabel;
    private Table countTable;
    /**
     * Game-space anchor, copied into by setWorldPosition. getWorldPos returns this same vector,
     * not a copy.
     */
    private Vector2 worldPos = new Vector2();

    private final Vector2 tmp = new Vector2();
    /**
     * Non-transforming child that serves only as the shake target. Its x and y are added to the
     * widget position, so shaking it moves the whole widget.
     */
    private final Group offsetGroup = new Group();
    private final ToastWidget toastWidget = new ToastWidget();

    public ASMRWUCGainWidget() {
        build();
    }

    public Vector2 getWorldPos() {
        return worldPos;
    }

    private void build() {
        ucIcon = new Image();
        ucIcon.setScaling(Scaling.fit);

        timerLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4a403e"));

        timerTable = new Table();
        timerTable.add(timerLabel).padLeft(15).padRight(15).padTop(10);

        countLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4a403e"));

        countTable = new Table();
        countTable.add(countLabel).padTop(10);

        Table content = new Table();
        content.pad(20, 35, 15, 35);
        content.add(ucIcon).size(86);
        content.row();
        // Left empty here. Until evaluateContent runs, only the icon is shown.
        cell = content.add();
        toastWidget.setContent(content);

        add(toastWidget);

        setOnClick(() -> {
            if (UcRwCharacter.readyToClaim()) {
                DialogManager.show(ASMUCClaimDialog.class);
            } else {
                wiggle();
            }

        });

        addActor(offsetGroup);
        offsetGroup.setTransform(false);
    }

    public void wiggle() {
        MiscUtils.shakeActor(offsetGroup);
    }

    public void evaluateContent(boolean showCount) {
        if (showCount) {
            int amount = UcRwCharacter.getRewardAmount(UcRwCharacter.getUCClaimLevel());
            countLabel.setText("+" + (amount));
            // For an amount of 5 the label reads "+5".
            cell.setActor(countTable);

        } else {
            cell.setActor(timerTable);
        }

        // Resizes the toast after the cell's actor has changed.
        toastWidget.pack();
        toastWidget.pack();
    }

    private void updatePosition() {
        // Works on tmp so worldPos is left unchanged. It raises the anchor 2.1 game units before
        // converting to UI space.
        tmp.set(worldPos);
        tmp.y += 2.1f;
        MiscUtils.gameToUI(tmp);

        // The y is lifted by half the preferred height, and the shake offset is added on both
        // axes.
        setPosition(tmp.x + offsetGroup.getX(), tmp.y + getPrefHeight() / 2f + offsetGroup.getY());

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updatePosition();

        //UPDATE UC TIMER
        TimerManager timerManager = API.get(TimerManager.class);
        // Seconds left on the named timer, truncated to whole seconds below.
        float secondsRemaining = timerManager.getSecondsRemaining("rw_uc_timer_key");

        timerLabel.setText(MiscUtils.formatSeconds((int) secondsRemaining));

        // The icon drawable is set again every frame from the UC currency.
        ucIcon.setDrawable(Currency.UC.getDrawable());
    }

    public void setWorldPosition(Vector2 worldPosition) {
        this.worldPos.set(worldPosition);
    }
}
