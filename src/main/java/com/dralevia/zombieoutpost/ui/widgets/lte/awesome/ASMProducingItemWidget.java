/*
 * Shows a floating production widget above one ASM slot's station, made of a circular progress
 * ring with the slot's item icon, a claim button that appears when the item is finished, and a
 * boost banner. Each frame, act reads the auto worker's progress for this slot, clamps it to the
 * slot duration, updates readyToClaim and the ring, shows or hides the claim button, and moves the
 * widget to follow the station on screen. A click while ready resets progress and asks the auto
 * worker task and the order system to consume the item and produce again. setBoost runs a timed
 * banner animation and swaps the ring for a pooled overlay until removeBoostOverlay or
 * interruptBoost puts the ring back.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.AutoWorker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerAutoWorkerTask;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.AsmBoostScreen;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.IconTorusProgressBar;

public class ASMProducingItemWidget extends Table {

    public IconTorusProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Icon layer shown in place of the progress stack during a boost; instances come from and
     * return to libGDX Pools, so one object can serve several boosts.
     */
    public static class ASMBoostOverlay extends Table {
        private final Image icon;

        public ASMBoostOverlay() {
            setFillParent(true);

            icon = new Image();
            icon.setScaling(Scaling.fit);
            add(icon).grow().pad(5);
        }

        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            // The origin is re-centred after each resize so the boink scaling in addBoostOverlay
            // grows from the middle.
            setOrigin(Align.center);
        }

        public void setIcon(Drawable drawable) {
            icon.setDrawable(drawable);
        }
    }

    /**
     * Seconds between pulses of the ring when the slot is too fast to show progress; see
     * boinkProgress.
     */
    private static final float PROGRESS_BOINK_INTERVAL = 3f;
    /**
     * Slot looked up by machine name in the scene parser's map; build reads its name, so
     * construction needs a name that is present in that map.
     */
    private final SlotData slotData;

    private float progressBonkTimer = 0f;

    private Table boostTable;
    private Label boostLabel;

    /**
     * Ring radii in UI units, read once in build when the bar is created.
     */
    protected float torusInnerRadius = 45f;
    protected float torusOuterRadius = 60f;

    private Table circleBg;
    private IconTorusProgressBar progressBar;

    private Table wrapperTable;
    private Stack progressStack;
    private Cell<?> progressCell;
    private ASMBoostOverlay currentBoostOverlay;

    /**
     * Latest progress copied from the auto worker task in act; it keeps its old value when no such
     * task exists and is cleared by setToProgress.
     */
    private float progressValue;
    private boolean readyToClaim;
    private ClaimButton claimButton;

    /**
     * Reused by updatePosition on every frame so no new vector is allocated.
     */
    private Vector2 tmp = new Vector2();

    public ASMProducingItemWidget(String machineName) {
        World world = API.get(World.class);
        slotData = world.getSceneParser().getSlotNameMap().get(machineName);

        build();
    }

    public boolean isReadyToClaim() {
        return readyToClaim;
    }

    public ClaimButton getClaimButton() {
        return claimButton;
    }

    private void build() {
        boostTable = new Table();
        boostTable.setBackground(Resources.getDrawable("ui-asm-item-boost-bg"));
        boostLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.BLACK_COFFEE.getColor(), "500k");
        boostLabel.setAlignment(Align.center);

        boostTable.add(boostLabel).growX().pad(0, 10, 20, 10);
        // The fixed 200x100 size has to be set before layout, because wrapperTable's sizeChanged
        // centres the banner using this width.
        boostTable.setSize(200, 100);
        boostTable.setVisible(false);

        Resources resources = API.get(Resources.class);
        TextureAtlas.AtlasRegion whitePixel = resources.getRegion("ui-white-pixel");
        progressBar = new IconTorusProgressBar(whitePixel, torusInnerRadius, torusOuterRadius);
        progressBar.setIcon(getItemIcon());
        progressBar.getIconCell().pad(25);
        progressBar.setForegroundColor(ColorLibrary.PICTON_BLUE.getColor());

        // Initial max only; act sets it again on every frame.
        progressBar.setMax(getMaxProgress());

        {
            circleBg = new Table();
            circleBg.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#eeeeee")));

            wrapperTable = new Table() {
                @Override
                protected void sizeChanged() {
                    super.sizeChanged();
                    // Example: a 120-wide wrapper and a 200-wide banner give x = -40, so the
                    // banner overhangs both sides equally, with its bottom 28 units below the
                    // wrapper's top.
                    boostTable.setPosition((getWidth() - boostTable.getWidth()) / 2f, getHeight() - 28);
                }
            };
            progressStack = new Stack();
            progressStack.add(circleBg);
            progressStack.add(progressBar);
            // The cell is kept so addBoostOverlay and removeBoostOverlay can swap its actor
            // between the overlay and this stack.
            progressCell = wrapperTable.add(progressStack).grow();

            // The banner is added as a free child, so sizeChanged places it by hand instead of the
            // table layout.
            wrapperTable.addActor(boostTable);
        }

        {
            claimButton = new ClaimButton();
            claimButton.setSlotName(slotData.getName());
        }

        add(claimButton).padBottom(50).row();
        add(wrapperTable).size(120);

        setTouchable(Touchable.enabled);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Clicks do nothing until act has marked the item as ready.
                if (ASMProducingItemWidget.this.readyToClaim) {
                    // Local progress is reset at once; the next act overwrites it with whatever
                    // the worker task reports then.
                    ASMProducingItemWidget.this.complete();

                    World world = API.get(World.class);
                    AutoWorker autoWorker = world.getPeopleSystem().getAutoWorker();

                    if (autoWorker != null) {
                        Task task = autoWorker.getTask();
                        if (task instanceof WorkerAutoWorkerTask) {
                            ((WorkerAutoWorkerTask) task).consumeProgress(slotData.getName());

                            // autoProduce runs only after the worker task has consumed this slot's
                            // progress, so the two calls always happen together.
                            world.getOrderSystem().autoProduce(slotData.getName());
                        }
                    }
                }
            }
        });
    }

    private Drawable getItemIcon() {
        return Resources.getDrawable(ASMRushController.get().getLevelData().getSlotByName(slotData.getName()).getIcon());
    }

    /**
     * Converts the first station's world position to UI coordinates and centres the widget
     * horizontally on it, 200 units above; it returns without moving when slotData is null.
     */
    private void updatePosition() {

        if (slotData == null) {
            return;
        }

        LocationWithFloat stationLocation = slotData.getStations().first().getStationLocation();

        tmp.set(stationLocation.getWorldX(), stationLocation.getWorldY());
        MiscUtils.gameToUI(tmp);

        setPosition(tmp.x - getWidth() / 2f, tmp.y + 200f);
    }

    private float getMaxProgress() {
        // The slot's current duration, looked up by its index in the level data; this is the
        // ring's full value.
        return API.get(BalanceFormulas.class).getSlotDuration(ASMRushController.get().getLevelData().getSlotIndexByName(slotData.getName()));
    }

    private float getBaseSlotDuration() {
        // Used only when the current duration is below 0.4, so the ring can be shown full.
        return API.get(BalanceFormulas.class).getBaseSlotDuration(ASMRushController.get().getLevelData().getSlotIndexByName(slotData.getName()));
    }

    private float getProgress() {
        return progressValue;
    }

    /**
     * Timeline: a 0.2 s fade-in and a 0.2 s pause, then the label starts its own 1.15 s sequence
     * (0.1 s green tint, switch to endVal, 0.5 s hold, 0.55 s back to black coffee) while the
     * banner waits 1.3 s, or 0.3 s with waitToEnd, before a 0.2 s fade-out. Without waitToEnd the
     * banner lasts 1.9 s and the label finishes first; with it the banner closes after 0.9 s while
     * the label is still recolouring. The last step removes the overlay, hides the banner and runs
     * onFinish if one is given.
     */
    public void setBoost(BigNumber startVal, BigNumber endVal, Runnable onFinish, boolean waitToEnd, AsmBoostScreen.BoostType boostType) {
        AudioManager.controller().postGlobalEvent(3523102839L);

        addBoostOverlay(boostType.getIcon());

        boostLabel.setText(getTextFromValue(startVal));

        boostTable.setVisible(true);

        // Alpha starts at zero so the fade-in begins from invisible even if an earlier boost left
        // the banner opaque.
        boostTable.getColor().a = 0f;

        // Clearing earlier actions stops a running boost's fade-out and onFinish from firing over
        // this one.
        boostTable.clearActions();
        boostTable.addAction(Actions.sequence(
                Actions.parallel(
                        CustomActions.fadeIn(0.2f)
                ),
                Actions.delay(0.2f),
                Actions.run(()->{
                    boostLabel.clearActions();
                    boostLabel.addAction(Actions.sequence(
                            Actions.color(ColorLibrary.MAY_GREEN.getColor(), 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    boostLabel.setText(getTextFromValue(endVal));
                                }
                            }),
                            Actions.delay(0.5f),
                            Actions.color(ColorLibrary.BLACK_COFFEE.getColor(), 0.55f)
                    ));
                }),
                Actions.delay(waitToEnd ? 0.3f : 1.3f),
                CustomActions.fadeOut(0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        removeBoostOverlay();
                        boostTable.setVisible(false);
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                })
        ));
    }

    private void addBoostOverlay(Drawable icon) {
        currentBoostOverlay = Pools.obtain(ASMBoostOverlay.class);
        currentBoostOverlay.setIcon(icon);
        // Zero alpha and cleared actions reset a reused pool instance before boinkActor animates
        // it in.
        currentBoostOverlay.getColor().a = 0;
        currentBoostOverlay.clearActions();

        // Setting the cell's actor detaches the progress stack, so the ring is hidden while the
        // overlay is shown.
        progressCell.setActor(currentBoostOverlay);
        MiscUtils.boinkActor(currentBoostOverlay, 1.1f, 0.15f, true);
    }

    /**
     * Relies on currentBoostOverlay having been set by addBoostOverlay; it returns the overlay to
     * its pool and gives the cell its progress stack back.
     */
    private void removeBoostOverlay() {
        currentBoostOverlay.addAction(Actions.sequence(
                CustomActions.fadeOut(0.3f, Interpolation.sine),
                Actions.run(currentBoostOverlay::remove)
        ));

        Pools.free(currentBoostOverlay);

        progressCell.setActor(progressStack);
    }

    /**
     * Writes into the shared MiscUtils.builder and returns it, so the text must be used at once,
     * as the setText calls here do, before anything else uses that builder. Example: 2.5 becomes
     * "x" followed by getPrettyNumber(2.5), while 25000 is at least 10000 and uses BigNumber's
     * friendly form.
     */
    private CharSequence getTextFromValue(BigNumber value) {
        CharArray builder = MiscUtils.builder;
        builder.setLength(0);
        builder.append("x");

        // A pooled BigNumber holds the 10000 threshold and is freed before returning.
        BigNumber pool = BigNumber.pool();
        pool.set(10000);
        if (value.compareTo(pool) < 0) {
            builder.append(ASMManagerInfoDialog.getPrettyNumber(value.toNativeFloat()));
        } else {
            builder.append(value.getFriendlyString(3, true, true));
        }
        pool.free();
        return builder;
    }



    /**
     * Cancels a boost immediately: the banner's pending actions, including onFinish, are dropped,
     * and the banner is hidden and made transparent before the overlay is removed.
     */
    public void interruptBoost() {
        boostTable.clearActions();
        boostTable.setVisible(false);
        boostTable.getColor().a = 0;

        removeBoostOverlay();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // update progress
        {
            World world = API.get(World.class);
            AutoWorker autoWorker = world.getPeopleSystem().getAutoWorker();

            // Without an auto worker, or with a different task type, progressValue keeps its
            // previous value.
            if (autoWorker != null) {

                Task task = autoWorker.getTask();
                if (task instanceof WorkerAutoWorkerTask) {
                    progressValue = ((WorkerAutoWorkerTask) task).getWorkingItemProgress(slotData.getName());
                }
            }
        }

        float maxProgress = getMaxProgress();
        // Clamping keeps the ring from going past full; readyToClaim follows progress both ways,
        // so it drops back to false if the worker's value falls below the max.
        if (progressValue >= maxProgress) {
            progressValue = maxProgress;
            if (!readyToClaim) {
                readyToClaim = true;
            }
        } else {
            readyToClaim = false;
        }

        // Durations under 0.4 s are too short to animate, so the ring is pinned full at the base
        // duration and pulsed every PROGRESS_BOINK_INTERVAL seconds instead; for example, a max of
        // 0.25 always shows a full ring.
        if (maxProgress < 0.4f) {
            this.progressBar.setValue(getBaseSlotDuration());
            this.progressBar.setMax(getBaseSlotDuration());
            boinkProgress(delta);
        } else {
            this.progressBar.setValue(getProgress());
            this.progressBar.setMax(maxProgress);
        }


        // The claim button stays hidden while the boost banner is shown; otherwise it follows
        // readyToClaim and refreshes its profit text.
        if (boostTable.isVisible()) {
            claimButton.setVisible(false);
        } else {
            claimButton.setVisible(readyToClaim);
            claimButton.refreshValue();
        }

        // The widget is repositioned on every frame, so it keeps tracking the station's converted
        // screen position.
        updatePosition();
    }

    /**
     * Adds frame time and fires one boink each time three seconds have passed, then restarts from
     * zero and drops any overshoot.
     */
    private void boinkProgress(float delta) {
        progressBonkTimer += delta;
        if (progressBonkTimer >= PROGRESS_BOINK_INTERVAL) {
            MiscUtils.boinkActor(this.progressBar, 1f, 0f, 0.2f, false);
            progressBonkTimer = 0f;
        }
    }

    /**
     * Clears readiness and progress locally; act reloads progressValue from the worker on the next
     * frame.
     */
    public void setToProgress() {
        readyToClaim = false;
        this.progressValue = 0;
    }

    private void complete() {
        setToProgress();


    }

    /**
     * Moves the camera to the slot's y position; nothing happens when the world returns no
     * position for the slot.
     */
    public void navigate() {
        World world = API.get(World.class);
        Vector2 position = world.getSlotPosition(slotData.getName());
        if (position != null) {
            world.getCameraController().moveTo(position.y, 0.2f);
        }
    }

    /**
     * Button showing the slot's profit per transaction next to a currency icon; refreshValue needs
     * setSlotName to have been called, and act makes the button pulse once it has been visible for
     * PULSE_TIMER seconds.
     */
    public static class ClaimButton extends OffsetButton {
        private ILabel label;

        public ILabel getLabel() {
            return label;
        }

        private String slotName;

        public void setSlotName(String slotName) {
            this.slotName = slotName;
        }

        @Override
        protected void buildInner(Table table) {
            Table contents = new Table();
            table.add(contents).expand().center().pad(20).padLeft(30).padRight(30);

            label = Labels.make(GameFont.BOLD_22);
            label.setText("33M");

            contents.add(new Image(Currency.SC.getDrawable())).size(50).padRight(20);
            contents.add(label);

        }

        public ClaimButton() {
            build(Style.GREEN_PASTEL_35_15);
        }

        @Override
        public void setVisible(boolean visible) {
            // Hiding resets the visible time, stops any pulse and turns transform off, so the
            // button is drawn unscaled when it appears again.
            super.setVisible(visible);
            if (!visible) {
                visibleTimer = 0f;
                clearActions();
                setTransform(false);
            }
        }

        private static final float PULSE_TIMER = 10f;
        private float visibleTimer = 0f;
        @Override
        public void act(float delta) {
            super.act(delta);
            if (isVisible()) {
                visibleTimer += delta;
            }
            // Only hiding resets the timer, so after ten visible seconds a new pulse starts each
            // time the previous one finishes.
            if (visibleTimer >= PULSE_TIMER) {
                if (getActions().isEmpty()) {
                    MiscUtils.pulseActor(this, 0.22f, 0.7f);
                }
            }
        }

        /**
         * Last value shown; the label is rewritten only when the computed profit differs, which
         * avoids building new text on every frame.
         */
        private BigNumber cachedVal = new BigNumber();
        public void refreshValue() {
            // Before setSlotName is called this returns at once and leaves the label text as it
            // is.
            if (slotName == null) return;
            BigNumber bigNumber = BigNumber.pool();
            API.get(BalanceFormulas.class).getSlotProfitPerTransaction(slotName, bigNumber);
            if (cachedVal.compareTo(bigNumber) != 0) {
                label.setText(bigNumber.getFriendlyString());
                cachedVal.set(bigNumber);
            }
            bigNumber.free();
        }
    }
}
