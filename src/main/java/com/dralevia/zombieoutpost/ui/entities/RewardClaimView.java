/*
 * Shows reward icons over a dark translucent backdrop, animates them, and grants them when the
 * view closes. Callers load rewards with setFromRewards, then show() runs startAnimations. The
 * claim text fades in, the icons swing up from the center, and after 0.4 s they spread left and
 * right. The tap-to-close text then fades in, and only after that does a tap on the content call
 * hide. hide grants every icon's reward, removes and clears the icons, and runs the end callback
 * once. Slot unlock and feature unlock rewards are filtered out and get no icon.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SlotUnlockPayload;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.RewardIconWidget;

public class RewardClaimView extends ADialog {

    private Table claimTextWrapper;
    private Table closeTextTable;
    /**
     * Gates the tap listener; it stays false until the close text has finished fading in, so taps
     * during the opening animation are ignored.
     */
    private boolean canClose = false;

    protected Array<RewardIconWidget> iconWidgets;

    /**
     * Cleared after it runs in hide, so each callback fires at most once.
     */
    private Runnable endRunnable;

    public void setEndRunnable(Runnable endRunnable) {
        this.endRunnable = endRunnable;
    }

    @Override
    protected void constructContent(Table table) {
        setBackground(API.get(Resources.class).obtainDrawable("ui/ui-white-pixel", Color.valueOf("#232323db")));

        hideCloseButton();

        iconWidgets = new Array<>();

        claimTextWrapper = constructClaimTextSegment();
        claimTextWrapper.setVisible(false);

        closeTextTable = constructCloseTextSegment();
        closeTextTable.setVisible(false);

        table.add(claimTextWrapper).expand().top().padTop(380f);
        table.row();
        table.add(closeTextTable).expand().bottom().padBottom(120f);

        table.setTouchable(Touchable.enabled);
        table.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(canClose) {
                    hide();
                }
            }
        });
    }

    private void startAnimations() {
        canClose = false;

        claimTextWrapper.setVisible(true);
        claimTextWrapper.clearActions();
        // Alpha is set to 0 before the fade so every show starts from fully transparent.
        claimTextWrapper.getColor().a = 0f;
        claimTextWrapper.addAction(Actions.fadeIn(0.6f));


        // pack lays out the content first so that its width, and therefore centerX, is known.
        pack();

        float centerX = content.getWidth() / 2f;

        // Size and scale shrink as the count grows: 1 icon gives size 460 and scale 2.1, 3 icons
        // give 330 and 1.5, and spacing is 0.95 × size (313.5 for 3).
        float iconSize = 525 - (iconWidgets.size * 65);
        float animationScaler = 2.4f - (iconWidgets.size * 0.3f);
        float space = iconSize * 0.95f;

        for (RewardIconWidget iconWidget : iconWidgets) {
            iconWidget.getIconCell().size(iconSize, iconSize);
            iconWidget.setScale(animationScaler);
            iconWidget.clearActions();
            content.addActor(iconWidget);
            // Every icon starts stacked at (centerX, 300) and swings up to y 1150 over 0.4 s.
            iconWidget.setPosition(centerX, 300f);
            iconWidget.addAction(Actions.moveTo(centerX, 1150, 0.4f, Interpolation.swingOut));
        }

        // after the rise, spread the first half of the icons to the left and the second half to the right
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // halfSize is floor(count / 2), so with an odd count the last icon is never moved
                // and stays at centerX. With 3 icons (space 313.5), icon 0 goes to centerX −
                // 376.2, icon 1 to centerX + 376.2, and icon 2 stays centered. With 4 icons (space
                // 251.75), the inner pair lands at ±167.8 and the outer pair at ±503.5. Each move
                // lasts 0.5 s per step from the center, so outer icons arrive later.
                int halfSize = (int)(iconWidgets.size / 2f);

                for (int i = 0; i < halfSize; i++) {
                    RewardIconWidget iconWidget = iconWidgets.get(i);

                    int incAnimOffset = i + 1;
                    if(i == 0 && iconWidgets.size % 2 == 0) {
                        iconWidget.addAction(Actions.moveTo(centerX - (space / 1.5f) , 1150, incAnimOffset * 0.5f, Interpolation.swingOut));
                    } else if(iconWidgets.size % 2 != 0){
                        iconWidget.addAction(Actions.moveTo(centerX - (space * 1.2f) * incAnimOffset, 1150, incAnimOffset * 0.5f, Interpolation.swingOut));
                    } else {
                        iconWidget.addAction(Actions.moveTo(centerX - space * incAnimOffset, 1150, incAnimOffset * 0.5f, Interpolation.swingOut));
                    }
                }

                for (int i = halfSize; i < 2 * halfSize; i++) {

                    RewardIconWidget iconWidget = iconWidgets.get(i);

                    int incAnimOffset = i - halfSize + 1;
                    if(i == halfSize && iconWidgets.size % 2 == 0) {
                        iconWidget.addAction(Actions.moveTo(centerX + (space / 1.5f), 1150, incAnimOffset * 0.5f, Interpolation.swingOut));
                    } else if(iconWidgets.size % 2 != 0){
                        iconWidget.addAction(Actions.moveTo(centerX + (space * 1.2f) * incAnimOffset, 1150, incAnimOffset * 0.5f, Interpolation.swingOut));
                    } else {
                        iconWidget.addAction(Actions.moveTo(centerX + space * incAnimOffset, 1150, incAnimOffset * 0.5f, Interpolation.swingOut));
                    }
                }

            }
        }, 0.4f);

        closeTextTable.setVisible(true);
        closeTextTable.clearActions();
        closeTextTable.getColor().a = 0f;
        // canClose turns true only when this fade ends, 0.4 s after show.
        closeTextTable.addAction(Actions.sequence(Actions.fadeIn(0.4f), Actions.run(() -> {
            canClose = true;
        })));
    }

    private Table constructClaimTextSegment() {
        Table result = new Table();

        Label claimLabel = Labels.make(FontSize.SIZE_70, FontType.BOLD, ColorLibrary.JASMINE.getColor(), I18NKeys.CLAIM_YOUR_REWARDS.getKey());
        claimLabel.setAlignment(Align.center);
        result.add(claimLabel).grow();

        return result;
    }

    private Table constructCloseTextSegment() {
        Table result = new Table();

        Label closeLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.TAP_TO_CLOSE.getKey());
        closeLabel.setAlignment(Align.center);
        result.add(closeLabel).grow();

        return result;
    }

    @Override
    protected Drawable getDialogBackground() {
        // A null background leaves only the translucent pixel backdrop set in constructContent.
        return null;
    }

    @Override
    public void hide() {
        // Rewards are granted while each icon is still attached and set as the reward's source
        // actor; the icons are removed only afterwards.
        super.hide();
        claimTextWrapper.setVisible(false);
        closeTextTable.setVisible(false);

        for (RewardIconWidget iconWidget : iconWidgets) {
            ARewardPayload reward = iconWidget.getReward();
            reward.setOriginType("reward");
            reward.setSourceActor(iconWidget);
            reward.grantReward(()->{

            });
        }

        for (RewardIconWidget iconWidget : iconWidgets) {
            iconWidget.remove();
        }

        // Clearing the list matters because addEmptyWidgets appends to it rather than replacing
        // it.
        iconWidgets.clear();

        if(endRunnable != null) {
            endRunnable.run();
            endRunnable = null;
        }
    }


    /**
     * iconWidgets must be empty, as it is after hide, because the loop walks every widget and
     * indexes filteredRewards by position.
     */
    public void setFromRewards(RewardPayload rewardPayload) {
        Array<ARewardPayload> filteredRewards = filterRewards(rewardPayload);

        addEmptyWidgets(filteredRewards.size);


        int s = 0;
        for (RewardIconWidget iconWidget : iconWidgets) {
            iconWidget.setFromReward(filteredRewards.get(s));
            s++;
        }

    }

    /**
     * Drops SlotUnlockPayload and UnlockFeaturePayload entries and keeps the rest in their
     * original order.
     */
    protected Array<ARewardPayload> filterRewards(RewardPayload rewardPayload) {
        Array<ARewardPayload> result = new Array<>();

        for (ARewardPayload reward : rewardPayload.getRewards()) {
            if(reward instanceof SlotUnlockPayload) {
                continue;
            }
            if(reward instanceof UnlockFeaturePayload) {
                continue;
            }
            result.add(reward);
        }

        return result;
    }

    @Override
    protected void constructLayout() {
        // The dialog is stretched over the whole view instead of being centered.
        dialog.setFillParent(true);
        addActor(dialog);
    }

    @Override
    public void show() {
        // The animations start only after the base show has run.
        super.show();
        startAnimations();
    }

    protected void addEmptyWidgets(int count) {
        for (int i = 0; i < count; i++) {
            iconWidgets.add(new RewardIconWidget());
        }
    }

    @Override
    protected Table constructContentWrapper() {
        // Wraps only the content, with no title segment, so the view has no header.
        Table result = new Table();

        result.add(content).grow();

        return result;
    }
}
