/*
 * Presents a newly granted drone part: a banner, the part's slot, the change in power and the
 * part's booster text, revealed one after another. Callers record the power with
 * setPowerBeforeGrant, pass the payload to setData, and then show the screen. setData resets every
 * widget and fills in texts, and show starts a chained action timeline on the reward slot. The
 * last step of that timeline sets canClose, which is the only thing that lets a tap hide the
 * screen. hide clears the highlight system and any special rarity state before the base hide runs.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.shop.DronePartPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.DropSpecialTreatmentManager;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.RewardDropSlot;

public class DronePartDropScreen extends ACustomScreen {
    /**
     * Half of this value drives the scale-in and tilt, so that phase lasts 0.125 s.
     */
    private static final float REWARD_ANIMATION_SPEED = 0.25f;

    private final JuicyBanner juicyBanner;
    private final RewardDropSlot<ARewardPayload> rewardWidget;
    private final SpineLabelWidget powerWidget;
    private final ILabel boostsLabel;
    private final ILabel tapToContinueLabel;

    private DronePartPayload reward;
    /**
     * Holds only rewardWidget, so clearWidgetsState can be given an Array.
     */
    private final Array<RewardDropSlot<ARewardPayload>> tmpWidgets = new Array<>();
    private boolean canClose;
    private boolean hasSpecialTreatment;
    /**
     * The power before the grant; setData subtracts it from the current power to get the shown
     * change.
     */
    private long powerBeforeGrant;

    public DronePartDropScreen() {
        setTouchable(Touchable.enabled);

        setAllowExternalClose(false);

        // A translucent black backdrop behind every widget on the screen.
        Image image = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000dd")));
        image.setFillParent(true);
        addActor(image);

        juicyBanner = new JuicyBanner(I18NKeys.OBTAINED_NEW_PARTS.getKey());
        rewardWidget = new RewardDropSlot<>();
        tmpWidgets.add(rewardWidget);

        powerWidget = new SpineLabelWidget.Builder()
                .font(GameFont.STROKED_36)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(108)
                .spineScale(1f, 15f, 6f)
                .labelPad(0, 120, 0, 54)
                .labelColor(Color.GREEN)
                .labelAlignment(Align.right)
                .build();
        powerWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000080")));
        powerWidget.setVisible(false);

        boostsLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        boostsLabel.setWrap(true);
        boostsLabel.setAlignment(Align.center);
        boostsLabel.setVisible(false);

        tapToContinueLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#bebab7"), I18NKeys.TAP_TO_CONTINUE.getKey());
        tapToContinueLabel.setAlignment(Align.center);
        tapToContinueLabel.getColor().a = 0f;

        // Puts 100 units of space between the stacked rows.
        defaults().space(100f);

        add(juicyBanner).padTop(300f).row();
        add(rewardWidget).size(378, 388).row();
        add(powerWidget).row();
        add(boostsLabel).width(1000).row();
        // expand with bottom pushes the tap hint to the lower part of the screen, under the other
        // rows.
        add(tapToContinueLabel).expand().bottom().padBottom(300);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (canClose) {
                    hide();
                }
            }
        });
    }

    /**
     * Must be called before setData, because the power change is computed there.
     */
    public void setPowerBeforeGrant(long powerBeforeGrant) {
        this.powerBeforeGrant = powerBeforeGrant;
    }

    public void setData(DronePartPayload reward) {
        // This runs while hasSpecialTreatment still holds the previous reward's value, so state
        // left by an earlier special drop is cleared first.
        setEmpty();

        this.reward = reward;

        // With a null reward the widgets stay hidden, startDisplay and enableClosing return early,
        // and canClose stays false.
        if (reward == null) return;

        rewardWidget.setData(reward);
        hasSpecialTreatment = DropSpecialTreatmentManager.hasSpecialRarity(rewardWidget.getRarityStyle());

        // Example: power 1500 now and 1200 before gives "+" plus the formatted 300; a drop to 1000
        // gives "-" plus the formatted 200.
        final long power = FightBalanceFormulas.calculatePower() - powerBeforeGrant;
        final String powerText;
        if (power >= 0) {
            powerText = MiscUtils.append("+", FightBalanceFormulas.formatPower(power)).toString();
        } else {
            powerText = MiscUtils.append("-", FightBalanceFormulas.formatPower(Math.abs(power))).toString();
        }
        powerWidget.setText(powerText);

        // The text comes from the drone data looked up by the payload's id.
        CharSequence boosterDescription = DronesManager.getDroneGameData(reward.getId()).getBoosterDescription();
        boostsLabel.setText(boosterDescription);
    }

    @Override
    public void show() {
        super.show();
        startDisplay();

        AudioManager.controller().postGlobalEvent(2101738639L);
    }

    private void startDisplay() {
        // Nothing is animated unless the screen is shown and has a reward.
        if (!isShown()) return;

        if (reward == null) return;

        juicyBanner.display(0.2f);

        rewardWidget.setVisible(true);
        // After a 0.2 s wait, the slot scales from 0 to 1 while tilting to 10 degrees over 0.125
        // s. It then rotates back to 0 over 0.075 s, and transform is switched off once the motion
        // ends.
        SequenceAction sequenceAction = Actions.sequence(
                Actions.delay(0.2f),
                Actions.parallel(
                        Actions.scaleTo(1f, 1f, REWARD_ANIMATION_SPEED / 2f, Interpolation.sine),
                        Actions.rotateTo(10f, REWARD_ANIMATION_SPEED / 2f, Interpolation.sine)
                ),
                Actions.rotateTo(0f, 0.075f, Interpolation.sineOut),
                Actions.run(() -> rewardWidget.setTransform(false))
        );
        // Special rarities get the timeline wrapped by DropSpecialTreatmentManager; other rarities
        // use it unchanged.
        SequenceAction animateAction = hasSpecialTreatment ? DropSpecialTreatmentManager.wrapSpecialTreatmentAction(sequenceAction, rewardWidget) : sequenceAction;

        // Without special treatment the power appears at 0.6 s, the boosts at 0.8 s, and closing
        // is allowed right after that.
        rewardWidget.addAction(Actions.sequence(
                animateAction,
                Actions.delay(0.2f),
                Actions.run(() -> {
                    powerWidget.setVisible(true);
                    MiscUtils.boinkActor(powerWidget, 1f, 0f, false);
                }),
                Actions.delay(0.2f),
                Actions.run(() -> {
                    boostsLabel.setVisible(true);
                    MiscUtils.boinkActor(boostsLabel, 1f, 0f, false);
                }),
                Actions.run(this::enableClosing)
        ));
    }

    private void enableClosing() {
        // The timeline can finish after the screen has hidden or lost its reward, so closing is
        // enabled only while both still hold.
        if (!isShown()) return;

        if (reward == null) return;

        canClose = true;

        // The hint pulses in a 1.6 s cycle until setEmpty clears its actions on the next setData.
        tapToContinueLabel.addAction(Actions.forever(Actions.sequence(
                Actions.fadeIn(.8f),
                Actions.fadeOut(.8f)
        )));

    }

    @Override
    public void hide() {
        // The highlight system and special rarity state are cleared before the base hide runs.
        GameUI.getUIHighlightSystem().forceDisable();
        DropSpecialTreatmentManager.clearWidgetsState(tmpWidgets);
        super.hide();
    }

    private void setEmpty() {
        canClose = false;

        juicyBanner.resetAnimation();

        tapToContinueLabel.clearActions();
        tapToContinueLabel.getColor().a = 0f;

        rewardWidget.clearActions();
        rewardWidget.setVisible(false);
        // Transform is turned on so the scale and rotation from startDisplay take effect, starting
        // from scale 0.
        rewardWidget.setTransform(true);
        rewardWidget.setRotation(0f);
        rewardWidget.setScale(0f);
        if(hasSpecialTreatment) {
            DropSpecialTreatmentManager.clearWidgetsState(tmpWidgets);
        }

        powerWidget.setVisible(false);
        boostsLabel.setVisible(false);
    }
}
