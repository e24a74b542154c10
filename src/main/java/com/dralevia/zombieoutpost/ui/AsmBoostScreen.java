/*
 * Shows a dimmed, touch-capturing overlay that plays boost animations on station widgets one at a
 * time. Each show overload turns off the station suggestion arrows, closes dialogs and pans the
 * camera to a widget. When the pan ends, the widget is moved into this screen, animated, then put
 * back in its former parent. Station boosts form a queue that showStationBoost consumes from the
 * front, calling itself from each animation's completion callback until the queue is empty and the
 * screen hides. A touch skips to the next queued station, and interrupt aborts the whole sequence.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerGainItemWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProducingItemWidget;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class AsmBoostScreen extends ACustomScreen {
    public enum BoostType {
        SPEED,
        PROFIT;

        public Drawable getIcon() {
            if(this == SPEED) {
                return Resources.getDrawable("ui-time-icon-big");
            } else if (this == PROFIT) {
                return Currency.SC.getDrawable();
            }
            return null;
        }
    }

    /**
     * One queued station boost; the constructor loads both values into the object's own BigNumber
     * instances with set, rather than keeping the caller's references.
     */
    public static class BoostData {
        String stationId;
        BigNumber prevValue = new BigNumber();
        BigNumber nextValue = new BigNumber();

        BoostType boostType;

        public BoostData(String stationId, BigNumber prevValue, BigNumber nextValue, BoostType boostType) {
            this.stationId = stationId;
            this.prevValue.set(prevValue);
            this.nextValue.set(nextValue);
            this.boostType = boostType;
        }
    }

    private Array<BoostData> boostItems;
    private ASMManagerGainItemWidget gainWidget;
    private ASMProducingItemWidget productionWidget;
    /**
     * True only while a station widget is animating inside this screen; skip checks it before
     * stopping anything.
     */
    private boolean productionBoosting;
    private Vector2 tmp = new Vector2();
    /**
     * Arrow system state captured in show and restored in hide.
     */
    private boolean arrowSystemWasActive;
    /**
     * Set by interrupt and cleared by each show overload; while it is set, camera callbacks that
     * are still pending and later touches do nothing.
     */
    private boolean interrupted;

    public AsmBoostScreen() {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000080")));
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if(!interrupted) {
                    skip();
                }
                return true;
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });
    }

    public void show(ASMManagerGainItemWidget widget, float prevValue, float nextValue) {
        show();
        gainWidget = widget;
        productionWidget = null;
        interrupted = false;

        DialogManager.closeAll();
        GameUI.get().getTradeUILayout().showMain();

        // The widget's parent is read inside the callback, so it can be put back once setBoost
        // reports completion; the screen then hides.
        API.get(World.class).getCameraController().moveTo(widget.getWorldPos().y, 1f, Interpolation.pow3, new Runnable() {
            @Override
            public void run() {
                if(!interrupted) {
                    Group parent = widget.getParent();
                    addActor(widget);

                    widget.setBoost(prevValue, nextValue, new Runnable() {
                        @Override
                        public void run() {
                            parent.addActor(widget);
                            hide();
                        }
                    });
                }
            }
        });
    }

    public void show(Array<BoostData> array) {
        show();
        gainWidget = null;
        interrupted = false;

        DialogManager.closeAll();
        GameUI.get().getTradeUILayout().showMain();
        // Passing false gives the first station the full one-second camera pan.
        showStationBoost(array, false);
    }

    @Override
    public void show() {
        super.show();
        StationSuggestionArrowSystem arrowSystem = GameUI.get().getStationSuggestionArrowSystem();
        // Saving the previous state lets hide return the arrows to how they were, instead of
        // always turning them back on.
        arrowSystemWasActive = arrowSystem.isActive();
        arrowSystem.setActive(false);
    }

    @Override
    public void hide() {
        super.hide();
        GameUI.get().getStationSuggestionArrowSystem().setActive(arrowSystemWasActive);
    }

    private void showStationBoost(Array<BoostData> boostItems, boolean toStart) {
        this.boostItems = boostItems;
        productionBoosting = false;
        // An empty queue ends the sequence, and this is how the last completion callback hides the
        // screen.
        if(boostItems.size == 0) {
            hide();
            return;
        }
        BoostData data = this.boostItems.first();
        // The head is removed before animating, so the queue holds only the stations still to
        // come.
        this.boostItems.removeIndex(0);

        productionWidget = ASMRushController.get().getSlotProductionWidgetMap().get(data.stationId);
        if(productionWidget == null) {
            // A station with no production widget is skipped by recursing on the rest of the
            // queue.
            showStationBoost(this.boostItems, toStart);
        } else {
            GameObject object = API.get(World.class).getActiveScene().findGameObjects("slots." + data.stationId).first();
            TransformComponent transformComponent = object.getComponent(TransformComponent.class);

            float duration = 1f;
            // After a skip the pan shrinks to 0.2 seconds, and toStart is also passed on to
            // setBoost.
            if (toStart) {
                duration = 0.2f;
            }
            API.get(World.class).getCameraController().moveTo(transformComponent.position.y, duration, Interpolation.pow3, new Runnable() {
                @Override
                public void run() {
                    if (!interrupted) {
                        Group parent = productionWidget.getParent();
                        addActor(productionWidget);
                        productionBoosting = true;

                        // On completion the widget returns to its original parent, and the next
                        // station starts with the normal one-second pan.
                        productionWidget.setBoost(data.prevValue, data.nextValue, () -> {parent.addActor(productionWidget);
                            showStationBoost(AsmBoostScreen.this.boostItems, false);
                        }, toStart, data.boostType);
                    }
                }
            });
        }
    }

    private void skip() {
        // A skip applies only while a station is animating and at least one more is queued; the
        // current widget is stopped, parked on the trade overlay, and the next station starts with
        // the short pan.
        if(boostItems != null && boostItems.size > 0 && productionBoosting && productionWidget != null) {
            productionWidget.interruptBoost();
            GameUI.get().getTradeOverlay().addActor(productionWidget);
            showStationBoost(boostItems, true);
        }
    }

    public void interrupt() {
        // The flag is set first so that any camera callback still pending becomes a no-op; widgets
        // held by this screen are stopped and parked on the trade overlay before it hides.
        interrupted = true;
        if(isShown) {
            if (productionWidget != null) {
                productionWidget.interruptBoost();
                GameUI.get().getTradeOverlay().addActor(productionWidget);
            }
            if (gainWidget != null) {
                gainWidget.interruptBoost();
                GameUI.get().getTradeOverlay().addActor(gainWidget);
            }
            hide();
        }
    }
}
