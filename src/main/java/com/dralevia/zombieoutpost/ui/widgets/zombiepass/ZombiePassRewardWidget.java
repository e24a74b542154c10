/*
 * Single zombie-pass reward slot that shows a reward icon, an "x" count and a lock badge, plus a
 * condition row holding a claim button, a checkmark or nothing. Callers build it through MAKE,
 * which picks a standard 262 px slot or a glowing 325 px slot for wrapped character rewards, then
 * call setData and setLevelIndex. The pass screen drives its visible state through setLocked,
 * setToClaim, setClaimed and hideCondition. A click is ignored while locked, claims through
 * ZombiePassSystem once claimable, and otherwise shows the reward info.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearRandomSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.SpecialBattlePassPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.zombiepass.ZombiePassPremiumDialog;
import com.dralevia.zombieoutpost.ui.dialogs.zombiepass.ZombiePassProDialog;

public class ZombiePassRewardWidget extends PressableTable {

    /**
     * isClaimed and isSetToClaim together decide canClaim(); isLocked blocks every click action.
     */
    private boolean isClaimed, isLocked, isSetToClaim;
    /**
     * -1 marks a widget with no level yet, and clickToClaim does nothing for it.
     */
    private int levelIndex = -1;
    private ZombiePassGameData.RewardType rewardType;
    private final Drawable claimedBackgroundDrawable;
    /**
     * Not final because MAKE_SPECIAL swaps it after construction; the swap only shows once
     * setToClaim or setLocked(..., true) calls setBackground again.
     */
    private Drawable unclaimedBackgroundDrawable;
    private final Image icon;
    private final Cell<?> iconCell;
    private final EasyTextButton claimButton;
    private final Table claimTable;
    private final Table checkmarkTable;
    private final Label countLabel;
    private final PressableTable lockTable;
    private final Cell<?> conditionCell;
    private ARewardPayload reward;

    /**
     * Private so that instances come only from the MAKE and MAKE_SPECIAL factories.
     */
    private ZombiePassRewardWidget(ZombiePassGameData.RewardType rewardType) {
        this.rewardType = rewardType;

        setPressedScale(.9f);

        this.claimedBackgroundDrawable = Resources.getDrawable("ui/zombiepass/ui-claimed-reward-slot");
        // PRO gets the yellow slot, PREMIUM the premium slot, and any other type the white slot.
        this.unclaimedBackgroundDrawable = Resources.getDrawable(
                rewardType.equals(ZombiePassGameData.RewardType.PRO) ?
                "ui/ui-yellow-shadow-slot":
                        rewardType.equals(ZombiePassGameData.RewardType.PREMIUM) ?
                        "ui/zombiepass/ui-premium-reward-slot":
                        "ui/ui-white-shadow-slot"
        );

        setBackground(unclaimedBackgroundDrawable);

        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);
        this.iconCell = add(icon).pad(50).grow();

        this.claimButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_SUPER_TINY, GameFont.BOLD_20, I18NKeys.CLAIM.getKey());
        // The notification marker is added and shown at once, so every visible claim button
        // carries it.
        this.claimButton.addNotificationWidget();
        this.claimButton.showNotification();
        this.claimButton.setNotificationOffsetX(0);
        this.claimButton.setNotificationOffsetY(0);
        this.claimButton.getLabelCell().pad(0f);
        this.claimButton.setSize(190, 100);

        // Setup claim table
        this.claimTable = new Table();
        // The negative bottom padding lets the button hang 30 px below the condition row.
        this.claimTable.add(this.claimButton).padBottom(-30).minWidth(190).height(100);

        // Setup checkmark table
        Image checkmarkImage = new Image(Resources.getDrawable("ui/ui-daily-bonus-mark"), Scaling.fit);
        this.checkmarkTable = new Table();
        this.checkmarkTable.add(checkmarkImage).width(100).expand().left().bottom().padBottom(16).padLeft(26);

        this.countLabel = Labels.make(GameFont.BOLD_36);

        Image lock = new Image(Resources.getDrawable("ui/zombiepass/ui-lock"), Scaling.fit);
        this.lockTable = new PressableTable();
        this.lockTable.add(lock);
        // Only PRO and PREMIUM locks open a purchase dialog; tapping the lock of any other type
        // does nothing.
        this.lockTable.setOnClick(() -> {
            if (rewardType.equals(ZombiePassGameData.RewardType.PRO)){
                GameUI.showDialog(ZombiePassProDialog.class);
            }
            else if (rewardType.equals(ZombiePassGameData.RewardType.PREMIUM)) {
                GameUI.showDialog(ZombiePassPremiumDialog.class);
            }
        });

        lockTable.setClickBoxPad(190, 160);
        lockTable.setClickBoxOffset(-100, -85);

        // Overlay added with addActor, not as a cell, so it fills the whole slot above the icon:
        // count at top-left, lock at top-right (shifted outside the corner), and conditionCell as
        // a second row spanning both columns.
        Table rewardInfoTable = new Table();
        rewardInfoTable.setFillParent(true);
        rewardInfoTable.add(this.countLabel).expand().top().left().padLeft(23).padTop(10);
        rewardInfoTable.add(this.lockTable).expand().top().right().padTop(-50).padRight(-20);
        rewardInfoTable.row();
        this.conditionCell = rewardInfoTable.add().growX().colspan(2);

        addActor(rewardInfoTable);

        // Starts unlocked with the lock badge hidden; resetState is false, so the background stays
        // untouched.
        setLocked(false);

        layout();
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public void setLevelIndex(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public ARewardPayload getReward() {
        return reward;
    }

    /**
     * Reads the payload from GameData by level and type, not from the displayed reward, tags its
     * origin and uses the icon as its source actor. It then fires the claim event and switches
     * this widget to the claimed look before ZombiePassSystem collects the reward.
     */
    private void clickToClaim(ZombiePassGameData.RewardType rewardType) {

        if(levelIndex == -1){
            return;
        }

        RewardPayload reward= GameData.get().getZombiePassGameData().getRewards().get(levelIndex).get(rewardType);

        reward.setOrigin("zombie-pass_reward");
        reward.setOriginType("reward");

        reward.setSourceActor(icon);

        RewardClaimEvent.fire("battle_pass_level",levelIndex + "", null);

        setClaimed();

        ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);
        zombiePassSystem.collectPassReward(levelIndex, rewardType);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Grows the claim button's touch area to cover the whole slot. For a 262x262 slot and a
        // 190x100 button, the pad is 72 by 162 and the offset is 162/2 - 26 = 55 upward.
        float touchabilityOffsetX = claimButton.getWidth();

        float touchabilityPadX = getWidth() - touchabilityOffsetX;
        float touchabilityPadY = getHeight() - claimButton.getHeight();

        claimButton.setClickBoxPad(touchabilityPadX, touchabilityPadY);
        claimButton.setClickBoxOffset(0, touchabilityPadY / 2f - 26);
    }

    /**
     * A null payload hides the widget and removes its click action. Otherwise the handler checks,
     * in order: locked means ignore, claimable means claim, else show reward info.
     */
    public void setData(ARewardPayload rewardPayload) {
        this.reward = rewardPayload;
        if (reward == null) {
            setVisible(false);
            setOnClick(null);
        } else {
            setIconFromReward(rewardPayload);
            setCount(rewardPayload.getCountText());
            setVisible(true);

            setOnClick(() -> {

                if (isLocked) {
                    return;
                }

                if(canClaim()){
                    clickToClaim(rewardType);
                    return;
                }

                UIUtils.getOnRewardClickRunnable(this, rewardPayload, false).run();
            });
        }
    }

    /**
     * The instanceof checks run in order, so a payload matching none of them falls back to its
     * mini drawable. Some handlers can leave the cell empty, which is why the actor is
     * null-checked. toBack keeps the icon behind the overlay table.
     */
    public void setIconFromReward(ARewardPayload rewardPayload) {
        iconCell.clearActor();
        if (rewardPayload instanceof HCPayload) {
            initIconForHCPayload((HCPayload) rewardPayload);
        } else if (rewardPayload instanceof ChestPayload) {
            initIconForChest((ChestPayload) rewardPayload);
        } else if (rewardPayload instanceof UndecidedItemPayload) {
            initIconForUndecidedItemPayload((UndecidedItemPayload) rewardPayload);
        } else if (rewardPayload instanceof MissionCurrencyPayload) {
            initIconForMissionCurrencyPayload((MissionCurrencyPayload) rewardPayload);
        } else if (rewardPayload instanceof SpecialBattlePassPayload) {
            initIconForSpecialCharacterPayload((SpecialBattlePassPayload) rewardPayload);
        } else if (rewardPayload instanceof MilitaryGearRandomSkinPayload) {
            initIconForRandomSkinPayload((MilitaryGearRandomSkinPayload) rewardPayload);
        } else {
            icon.setDrawable(rewardPayload.getMiniDrawable());
            iconCell.setActor(icon);
        }

        Actor actor = iconCell.getActor();
        if (actor != null) {
            actor.toBack();
        }
    }

    /**
     * Both overloads prefix "x", so count 5 shows as "x5".
     */
    public void setCount(int count) {
        this.countLabel.setText("x" + count);
    }

    public void setCount(CharSequence text) {
        this.countLabel.setText("x" + text);
    }

    /**
     * Marks the slot claimed, which makes canClaim() false from then on. Shows the checkmark and
     * the claimed background at 90% alpha.
     */
    public void setClaimed() {
        isClaimed = true;

        conditionCell.setActor(checkmarkTable);
        setBackground(claimedBackgroundDrawable);
        getColor().a = .9f;
    }

    /**
     * Only raises the flag; if isClaimed is already true, canClaim() stays false.
     */
    public void setToClaim() {
        isSetToClaim = true;

        conditionCell.setActor(claimTable);
        setBackground(unclaimedBackgroundDrawable);
        getColor().a = 1f;
    }

    private boolean canClaim() {
        return !isClaimed && isSetToClaim;
    }

    /**
     * Clears only what is shown and the alpha; the claimed and to-claim flags are kept.
     */
    public void hideCondition() {
        conditionCell.setActor(null);
        getColor().a = 1f;
    }

    public void setLocked(boolean isLocked) {
        setLocked(isLocked, false);
    }

    /**
     * With resetState, the unclaimed background comes back and the condition row is emptied, but
     * the flags stay unchanged.
     */
    public void setLocked(boolean locked, boolean resetState) {
        isLocked = locked;
        lockTable.setVisible(locked);

        if (resetState) {
            setBackground(unclaimedBackgroundDrawable);
            hideCondition();
        }
    }

    /**
     * Builds a 325 px slot that draws a glow reaching 80 px past each edge (485x485 at this size)
     * behind its normal background. The glow is created in the instance initializer, before the
     * setSize call here triggers the sizeChanged override that sizes it. The count label is hidden
     * for this slot.
     */
    public static ZombiePassRewardWidget MAKE_SPECIAL(ZombiePassGameData.RewardType rewardType) {
        ZombiePassRewardWidget rewardWidget = new ZombiePassRewardWidget(rewardType) {

            private final Image glow;

            private final int glowPad = 80;

            {
                glow = new Image(Resources.getDrawable("ui/ui-gear-item-glow", ColorLibrary.JASMINE.getColor()));
            }

            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                glow.setPosition(x - glowPad, y - glowPad);
                glow.draw(batch, parentAlpha);

                super.drawBackground(batch, parentAlpha, x, y);
            }

            @Override
            protected void sizeChanged() {
                super.sizeChanged();

                glow.setSize(getWidth() + glowPad * 2, getHeight() + glowPad * 2);
            }
        };

        rewardWidget.setSize(325, 325);
        rewardWidget.unclaimedBackgroundDrawable = Resources.getDrawable("ui/zombiepass/ui-elite-slot-last-reward");
        rewardWidget.countLabel.setVisible(false);
        return rewardWidget;
    }

    /**
     * The glowing special slot is used only for a SpecialBattlePassPayload that wraps a
     * CharacterPayload; every other reward gets a standard 262 px slot.
     */
    public static ZombiePassRewardWidget MAKE(ARewardPayload rewardPayload, int levelIndex, ZombiePassGameData.RewardType rewardType) {
        if (rewardPayload instanceof SpecialBattlePassPayload) {
            SpecialBattlePassPayload specialBattlePassPayload = (SpecialBattlePassPayload) rewardPayload;

            if (specialBattlePassPayload.getPayload() instanceof CharacterPayload) {
                ZombiePassRewardWidget zombiePassRewardWidget = MAKE_SPECIAL(rewardType);
                zombiePassRewardWidget.setData(rewardPayload);
                zombiePassRewardWidget.setLevelIndex(levelIndex);
                return zombiePassRewardWidget;
            }
        }

        ZombiePassRewardWidget zombiePassRewardWidget = MAKE(rewardType);
        zombiePassRewardWidget.setData(rewardPayload);
        zombiePassRewardWidget.setLevelIndex(levelIndex);

        return zombiePassRewardWidget;
    }

    public static ZombiePassRewardWidget MAKE(ZombiePassGameData.RewardType rewardType) {
        ZombiePassRewardWidget zombiePassRewardWidget = new ZombiePassRewardWidget(rewardType);
        zombiePassRewardWidget.setSize(262, 262);
        return zombiePassRewardWidget;
    }

    private void initIconForHCPayload(HCPayload payload) {
        icon.setDrawable(Resources.getDrawable("ui/icons/ui-bordered-gem-icon"));
        iconCell.setActor(icon);
    }

    private void initIconForRandomSkinPayload(MilitaryGearRandomSkinPayload payload) {
        Table gearSkin = new Table();

        gearSkin.setBackground(API.get(Resources.class).obtainDrawable("ui/icons/ui-random-skin-icon"));
        // The tier badge is 55 px in the bottom-right corner and overhangs the skin background by
        // 10 px on both sides.
        gearSkin.add(new Image(payload.getSkinTier().getIcon(), Scaling.fillY)).size(55).expand().bottom().right().padBottom(-10).padRight(-10);
        iconCell.setActor(gearSkin).grow();
    }

    private void initIconForChest(ChestPayload chestPayload) {
        Drawable bordered = UIUtils.getBorderedDrawable(chestPayload);
        icon.setDrawable(bordered);
        iconCell.setActor(icon);
    }

    private void initIconForUndecidedItemPayload(UndecidedItemPayload payload) {
        // Uses the first key of the collapsed item map in the icon path, so key "k" gives
        // "ui/icons/ui-bordered-booster-k-icon". An empty map makes first() throw.
        String firstKey = payload.collapseToItems().keys().toArray().first();
        icon.setDrawable(Resources.getDrawable("ui/icons/ui-bordered-booster-" + firstKey + "-icon"));
        iconCell.setActor(icon);
    }

    private void initIconForMissionCurrencyPayload(MissionCurrencyPayload payload) {
        ICurrency currency = payload.getType();

        Drawable drawable;

        // Loot shovel, tactical voucher and pet voucher have bordered icons; every other currency
        // uses the payload's mini drawable.
        if(currency.equals(CustomCurrency.LOOT_SHOVEL)){
            drawable= Resources.getDrawable("ui/icons/ui-bordered-shovel-icon");
        }
        else if(currency.equals(CustomCurrency.TACTICAL_VOUCHER)){
            drawable= Resources.getDrawable("ui/icons/ui-bordered-tactical-voucher-icon");
        }
        else if(currency.equals(CustomCurrency.PET_VOUCHER)){
            drawable= Resources.getDrawable("ui/icons/ui-bordered-pet-voucher-icon");
        }
        else{
            drawable= payload.getMiniDrawable();
        }

        icon.setDrawable(drawable);

        iconCell.setActor(icon);
    }

    private void initIconForCharacter(CharacterPayload characterPayload) {
        icon.setDrawable(characterPayload.getMiniDrawable());
        // This padding stays on the shared icon cell, because clearActor in setIconFromReward
        // removes only the actor.
        iconCell.setActor(icon).pad(40).padBottom(20);
    }

    /**
     * Only wrapped chests and characters get an icon; any other wrapped payload leaves the icon
     * cell empty.
     */
    private void initIconForSpecialCharacterPayload(SpecialBattlePassPayload rewardPayload) {
        ARewardPayload payload = rewardPayload.getPayload();
        if (payload instanceof ChestPayload) {
            initIconForChest((ChestPayload) payload);
        }
        if (payload instanceof CharacterPayload) {
            initIconForCharacter((CharacterPayload) payload);
        }
    }
}
