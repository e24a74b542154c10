/*
 * Draws a circular countdown over a station manager that produces items on a timer. Each frame,
 * act reads the seconds left from TimerManager, fills the ring by elapsed time, and shows either
 * the remaining time or the claim text. While the items are ready, it also pulses the widget. A
 * tap claims when ready, which fires the collect event, restarts the timer and cancels the pulse.
 * Otherwise the tap shakes offsetGroup, whose position is added to the widget's screen position.
 * setBoost plays a banner above the ring that swaps one multiplier for another.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.events.awesome.ASMManagerCollectItemEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.IconTorusProgressBar;

public class ASMManagerGainItemWidget extends Table {

    private IconTorusProgressBar progressBar;
    private TimeManager manager;

    private Vector2 worldPos = new Vector2();
    private Vector2 tmp = new Vector2();
    private Label timerLabel;
    protected float torusInnerRadius = 55;
    protected float torusOuterRadius = 70;
    /**
     * Never laid out or drawn as content; shakeActor moves it, and updatePosition adds its x and
     * y, so the whole widget jiggles without disturbing the screen anchor.
     */
    private Group offsetGroup = new Group();
    /**
     * Set once the claim text is shown, so the label is not reset every frame while the timer
     * stays at zero.
     */
    private boolean isClaimSet = false;

    private Table boostTable;
    private Label boostLabel;

    public ASMManagerGainItemWidget(TimeManager manager) {
        this.manager = manager;
        build();
    }

    public Vector2 getWorldPos() {
        return worldPos;
    }

    public void setManager(TimeManager manager) {
        this.manager = manager;
    }

    private void build() {
        boostTable = new Table();
        boostTable.setBackground(Resources.getDrawable("ui-asm-item-boost-bg"));
        boostLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.BLACK_COFFEE.getColor(), "500k");
        boostLabel.setAlignment(Align.center);
        boostTable.add(boostLabel).growX().pad(0, 10, 20, 10);
        boostTable.setSize(200, 100);
        // Hidden until setBoost shows it; its 200 by 100 size is fixed, because it is a free actor
        // placed by hand.
        boostTable.setVisible(false);

        TextureAtlas.AtlasRegion white = API.get(Resources.class).getRegion("ui-white-pixel");
        progressBar = new IconTorusProgressBar(white, torusInnerRadius, torusOuterRadius);
        progressBar.setIcon(getItemIcon());
        progressBar.getIconCell().pad(30);
        progressBar.setForegroundColor(ColorLibrary.PICTON_BLUE.getColor());
        progressBar.setMax(getMaxProgress());

        final Table mask = new Table();
        mask.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#eeeeee")));
        final Table stackTable = new Table() {
            @Override
            protected void sizeChanged() {
                super.sizeChanged();
                // Centres the banner horizontally and sets its y to 28 below the top; with the 150
                // stack and a 200-wide banner this gives x = (150 - 200) / 2 = -25 and y = 122.
                boostTable.setPosition((getWidth() - boostTable.getWidth()) / 2, getHeight() - 28);
            }
        };
        stackTable.stack(mask, progressBar).grow();

        stackTable.addActor(boostTable);
        add(stackTable).size(150);

        stackTable.setTouchable(Touchable.enabled);
        stackTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if (manager.isReadyToClaim()) {
                    claim();
                    manager.startTimer();
                    // Removes the running pulse, so the next frame's act does not see a pulse
                    // already in progress.
                    clearActions();
                } else {
                    MiscUtils.shakeActor(offsetGroup);
                }
            }
        });

        timerLabel = Labels.make(GameFont.BOLD_22);
        final Table timerTable = new Table();
        timerTable.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000099")));
        timerTable.add(timerLabel).pad(7).padLeft(15).padRight(15);

        row();
        add(timerTable);
        // Added as a free actor only to carry the shake offset.
        addActor(offsetGroup);
        offsetGroup.setTransform(false);
    }

    private void claim() {

        // Computes the amount once, so claim and the collect event receive the same number.
        int itemAmount = manager.getData().getCountByLevel(manager.getLevel());

        // Registers this widget as the source actor before claiming.
        manager.setSourceActor(this);

        manager.claim(itemAmount);

        ASMManagerCollectItemEvent.fire(manager, itemAmount);
    }

    private float getMaxProgress() {
        return manager.getData().getActionDuration(manager.getLevel());
    }

    private float getProgress() {
        TimerManager timerManager = API.get(TimerManager.class);
        return timerManager.getSecondsRemaining(manager.getTimerKey());
    }

    private Drawable getItemIcon() {
        // Card managers and any type other than CURRENCY get the wild card icon; only CURRENCY
        // uses the UC currency drawable.
        if(manager.getData().getType() == ManagerType.CARD) {
            return Resources.getDrawable("ui-asm-wild-card-icon");
        } else if(manager.getData().getType() == ManagerType.CURRENCY) {
            return Currency.UC.getDrawable();
        }
        return Resources.getDrawable("ui-asm-wild-card-icon");
    }

    private void updatePosition() {
        tmp.set(worldPos);
        tmp.y += 1.7f;

        MiscUtils.gameToUI(tmp);

        setPosition(tmp.x + offsetGroup.getX(), tmp.y + getPrefHeight() / 2 + offsetGroup.getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        updatePosition();

        setVisible(!manager.isLocked());

        // The cast truncates, so 0.6 seconds left already counts as 0 and shows the claim text.
        int secondsLeft = (int) getProgress();
        if(secondsLeft == 0) {
            setClaimStateText();
        } else {
            setTimeText(secondsLeft);
        }

        // The ring shows elapsed time: with a 60 second duration and 45 left, the value is 15, a
        // quarter full.
        progressBar.setValue(getMaxProgress() - getProgress());
        // The max is reapplied every frame because the duration depends on the manager's current
        // level.
        progressBar.setMax(getMaxProgress());

        if(manager.isReadyToClaim()) {
            // A new pulse starts only when no action is running, so pulses repeat back to back
            // while the items are ready.
            if(!hasActions()) {
                animate();
            }
        }
    }

    private void setClaimStateText() {
        if(!isClaimSet) {
            isClaimSet = true;
            timerLabel.setText(I18NKeys.CLAIM.getKey());
        }
    }

    private void setTimeText(int secondsLeft) {
        // Clearing the flag lets the claim text be set again the next time the timer reaches zero.
        isClaimSet = false;
        timerLabel.setText(MiscUtils.formatSeconds(secondsLeft));
    }

    private void animate() {
        // Scaling only renders with transform on, so it is switched on for the pulse and back off
        // when the sequence ends.
        setTransform(true);
        addAction(Actions.sequence(
                Actions.scaleTo(1.05f, 1.05f, 0.5f),
                Actions.scaleTo(1f, 1f, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setTransform(false);
                    }
                })
        ));
    }

    public void setWorldPosition(Vector2 tilePos) {
        worldPos.set(tilePos);
    }

    /**
     * Shows the banner with fromBoost, flashes it green while swapping in nextBoost, fades it out,
     * then runs onComplete, which may be null. A whole number drops its decimals, so 2.0 shows as
     * "x2" and 1.5 as "x1.5". The label's own sequence takes 0.1 + 0.4 + 0.55 = 1.05 seconds,
     * which ends before the banner's 1.3 second hold finishes.
     */
    public void setBoost(float fromBoost, float nextBoost, Runnable onComplete) {
        AudioManager.controller().postGlobalEvent(3523102839L);

        int multi = (int) fromBoost;
        if (multi == fromBoost) {
            boostLabel.setText("x" + multi);
        } else {
            boostLabel.setText("x" + fromBoost);
        }
        boostTable.setVisible(true);
        boostTable.getColor().a = 0;
        // Cancels any banner already playing, so a new call restarts from alpha 0 instead of
        // stacking sequences.
        boostTable.clearActions();
        boostTable.addAction(Actions.sequence(
                Actions.parallel(CustomActions.fadeIn(0.2f)),
                Actions.delay(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        boostLabel.clearActions();
                        boostLabel.addAction(Actions.sequence(
                                Actions.color(ColorLibrary.MAY_GREEN.getColor(), 0.1f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        int multi = (int) nextBoost;
                                        if (multi == nextBoost) {
                                            boostLabel.setText("x" + multi);
                                        } else {
                                            boostLabel.setText("x" + nextBoost);
                                        }
                                    }
                                }),
                                Actions.delay(0.4f),
                                Actions.color(ColorLibrary.BLACK_COFFEE.getColor(), 0.55f)
                        ));
                    }
                }),
                Actions.delay(1.3f),
                CustomActions.fadeOut(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        boostTable.setVisible(false);
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                })
        ));
    }

    /**
     * Stops the banner at once without running onComplete; it stays visible but fully transparent
     * until the next setBoost.
     */
    public void interruptBoost() {
        boostTable.clearActions();
        boostTable.setVisible(true);
        boostTable.getColor().a = 0f;
    }
}
