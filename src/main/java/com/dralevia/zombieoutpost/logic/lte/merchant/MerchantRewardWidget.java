/*
 * Shows one merchant offer as a card, with a payload widget on top and a gem-icon cost button
 * below. setReward picks the payload widget by the type of the reward's first payload and stores
 * the cost. It then marks the card claimed, or calls invalidateCost, which compares the cost with
 * the LTE currency of the first active event to choose ready or cantAfford. The button state
 * drives clicks: ready claims, cantAfford opens MerchantInfoDialog, and claimed does nothing. The
 * nested payload widgets create their count label, name label and icon lazily the first time each
 * is set.
 */
package com.dralevia.zombieoutpost.logic.lte.merchant;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.lte.LTEManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.IconTextButtonWithOffset;
import com.dralevia.zombieoutpost.ui.dialogs.ChestInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.MerchantInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class MerchantRewardWidget extends Table {

    private MerchantPayloadWidget<?> merchantPayloadWidget;
    /**
     * Starts as ready until setReward or invalidateCost decides otherwise.
     */
    private State state = State.ready;

    private IconTextButtonWithOffset costButton;
    private final Cell<?> contentCell;
    /**
     * Kept so invalidateCost can recheck affordability later without the reward being passed
     * again.
     */
    private int costForReward;

    public MerchantRewardWidget() {
        super();

        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));

        costButton = new IconTextButtonWithOffset(FontSize.SIZE_28, Resources.getDrawable("ui/red-gem"));
        costButton.setContentBackground(Resources.getDrawable("ui/ui-blue-button"));
        costButton.setOffsetBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.TUFTS_BLUE.getColor()));

        // The disabled look is grey, used for both the claimed and cantAfford states.
        costButton.setDisabledContentBackground(Resources.getDrawable("ui/ui-gray-button"));
        costButton.setDisabledOffsetBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.OLD_SILVER.getColor()));
        costButton.setDisabledTextColor(ColorLibrary.OLD_SILVER.getColor());

        costButton.getIconCell().width(80);

        costButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks reach here in cantAfford only because setState makes the disabled button
                // touchable again. In claimed the button stays disabled.
                if (state == State.cantAfford) {
                    GameUI.showDialog(MerchantInfoDialog.class);
                } else if (state == State.ready) {
                    claimReward();
                }
            }
        });

        // Empty growing cell that setMerchantPayloadWidget later fills, so the payload can be
        // swapped without rebuilding the card.
        contentCell = add().grow();
        row();
        add(costButton).growX().pad(20).height(150);
    }

    public MerchantPayloadWidget<?> getMerchantPayloadWidget() {
        return merchantPayloadWidget;
    }

    public void claimReward() {

        // Claiming only moves the card to claimed, which disables the button and blocks further
        // clicks.
        setState(State.claimed);
    }

    public void setState(State state) {
        this.state = state;

        if (state == State.claimed) {
            costButton.disable();
        } else if (state == State.ready) {
            costButton.enable();
        } else if (state == State.cantAfford) {
            // Disabled look, but touch is switched back on so a tap can still open the info
            // dialog.
            costButton.disable();
            costButton.setTouchable(Touchable.enabled);
        }
    }

    public void setReward(int index, RewardPayload group, int cost, boolean claimed) {

        MerchantPayloadWidget merchantPayloadWidget = null;
        // Only the first payload in the group decides the widget type and what is shown.
        ARewardPayload reward = group.getRewards().first();

        if (reward instanceof ScalableSCPayload) {
            merchantPayloadWidget = new MerchantSCPayloadWidget();
            merchantPayloadWidget.setData(reward);
        } else if (reward instanceof HCPayload) {
            merchantPayloadWidget = new MerchantHCPayloadWidget();
            merchantPayloadWidget.setData(reward);
        } else if (reward instanceof AdTicketPayload) {
            // Ticket payloads use the plain base widget with an "x" count and a fixed ticket icon
            // instead of setData.
            AdTicketPayload data = (AdTicketPayload) group.getRewards().first();
            merchantPayloadWidget = new MerchantPayloadWidget();
            merchantPayloadWidget.setCount(data.getTickets(), true);
            merchantPayloadWidget.setIcon(Resources.getDrawable("ui/icons/ui-spinner-ad-ticket-icon"));
        } else if (reward instanceof ChestPayload) {
            merchantPayloadWidget = new MerchantChestPayloadWidget();
            merchantPayloadWidget.setData(group.getRewards().first());
        } else if (reward instanceof TimedBoostPayload) {
            merchantPayloadWidget = new MerchantTimedBoostPayloadWidget();
            merchantPayloadWidget.setData(reward);
        } else if (reward instanceof MissionCurrencyPayload) {
            merchantPayloadWidget = new MerchantPayloadWidget();
            merchantPayloadWidget.setCount(reward.getCount(), true);
            merchantPayloadWidget.setIcon(reward.getIcon());
        } else if (reward instanceof UndecidedItemPayload) {
            merchantPayloadWidget = new MerchantGearPayloadWidget();
            merchantPayloadWidget.setData(reward);
        } else {
            merchantPayloadWidget = new MerchantPayloadWidget();
        }

        this.setMerchantPayloadWidget(merchantPayloadWidget);
        this.costForReward = cost;

        // A claimed card skips the affordability check, so it stays disabled even if the player
        // has enough currency.
        if (claimed) {
            setState(State.claimed);
        } else {
            invalidateCost();
        }
    }

    public void invalidateCost() {
        // The button text is set before the early return below, so the cost shows even with no
        // active event.
        costButton.setText(Integer.toString(costForReward));
        LTEManager lteManager = API.get(LTEManager.class);
        // With no active LTE the state is left as it was, ready by default.
        if (lteManager.getActiveMap().isEmpty()) {
            return;
        }
        // Uses whichever active event the map yields first. For example, 12 currency against a
        // cost of 10 gives ready, and 8 gives cantAfford.
        if (lteManager.getActiveMap().values().next().getLteData().getLteCurrencyCount() >= costForReward) {
            setState(State.ready);
        } else {
            setState(State.cantAfford);
        }
    }

    public void setMerchantPayloadWidget(MerchantPayloadWidget merchantPayloadWidget) {
        this.merchantPayloadWidget = merchantPayloadWidget;
        contentCell.setActor(this.merchantPayloadWidget);
    }

    public enum State {
        claimed,
        ready,
        cantAfford
    }

    /**
     * Base card content: topSegment holds the count icon, count label and name label in the order
     * they are first created, and content holds the big icon.
     */
    public static class MerchantPayloadWidget<T extends ARewardPayload> extends Table {
        protected Image icon;
        protected Table content;

        protected Table topSegment;

        protected Image countIcon;
        protected Label countLabel;
        protected Label nameLabel;

        protected T reward;

        public MerchantPayloadWidget() {
            super();

            topSegment = new Table();
            // Space between the count icon and the labels in the top row.
            topSegment.defaults().space(15);

            content = new Table();

            add(topSegment).growX();
            row();
            add(content).grow();
        }

        public void addCountIcon() {
            countIcon = new Image();
            countIcon.setScaling(Scaling.fit);
            topSegment.add(countIcon).size(59, 65).padTop(20).padBottom(15);
        }

        public void addCountLabel() {
            countLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
            topSegment.add(countLabel).height(100).padBottom(7);
        }

        public void addNameLabel() {
            nameLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
            topSegment.add(nameLabel).height(100).padBottom(7);
        }

        public void addIcon() {
            icon = new Image();
            icon.setScaling(Scaling.fit);
            content.add(icon).grow();
        }

        public void setCount(int count) {
            setCount(count, false);
        }

        public void setCount(int count, boolean addx) {
            if (addx) {
                setCount("x" + count);
            } else {
                setCount(Integer.toString(count));
            }
        }

        /**
         * Creates the label on first use, so the top row only gains a count label when a count is
         * actually set.
         */
        public void setCount(String count) {
            if (countLabel == null) {
                addCountLabel();
            }
            countLabel.setText(count);
        }

        public void setCountIcon(Drawable drawable) {
            if (countIcon == null) {
                addCountIcon();
            }
            countIcon.setDrawable(drawable);
        }

        public void setIcon(Drawable drawable) {
            if (icon == null) {
                addIcon();
            }
            icon.setDrawable(drawable);
        }

        /**
         * Overrides Actor.setName without calling super, so it writes only the visible name label,
         * not the actor's name.
         */
        @Override
        public void setName(String name) {
            if (nameLabel == null) {
                addNameLabel();
            }
            nameLabel.setText(name);
        }


        public void setData(T data) {
            this.reward = data;
        }

        /**
         * Hook for subclasses whose displayed amount must be recomputed; the base widget has
         * nothing to refresh.
         */
        public void update() {

        }
    }

    public static class MerchantSCPayloadWidget extends MerchantPayloadWidget<ScalableSCPayload> {

        public MerchantSCPayloadWidget() {
            super();
        }

        @Override
        public void update() {
            // The amount is the scalable soft-currency value from BalanceFormulas times the
            // payload multiplier. For example, a formula value of 1500 with multiplier 2 shows
            // 3000 in friendly form. The pooled number is reset to 0 before use and freed at the
            // end.
            float multiplier = reward.getBaseMultiplier();
            BigNumber amount = BigNumber.pool(0);
            amount.set(0);

            API.get(BalanceFormulas.class).getScalableSC(amount);

            amount.multiply(multiplier);

            setCount(amount.getFriendlyString().toString());

            amount.free();
        }

        /**
         * Empty, so the fixed count passed in setData never reaches the label. The shown amount
         * comes only from update().
         */
        @Override
        public void setCount(int count) {

        }

        @Override
        public void setData(ScalableSCPayload data) {
            super.setData(data);
            setIcon(Resources.getDrawable("ui/icons/ui-shop-coin-pack"));

            setCount(data.getCount());
        }
    }

    public static class MerchantHCPayloadWidget extends MerchantPayloadWidget<HCPayload> {

        /**
         * Created in this order so the top row reads gem icon then count, and the pack icon exists
         * before setCount picks its drawable.
         */
        public MerchantHCPayloadWidget() {
            super();

            setCountIcon(Currency.HC.getDrawable());
            addCountLabel();
            addIcon();
        }

        @Override
        public void setCount(int count) {
            super.setCount(count);

            String iconName;

            // The pack image grows with the amount. For example, 600 fails 1100 but passes 520,
            // giving pack-3, and anything under 255 gives pack-1.
            if (count >= 5500) {
                iconName = "ui/icons/ui-shop-gem-pack-6";
            } else if (count >= 2700) {
                iconName = "ui/icons/ui-shop-gem-pack-5";
            } else if (count >= 1100) {
                iconName = "ui/icons/ui-shop-gem-pack-4";
            } else if (count >= 520) {
                iconName = "ui/icons/ui-shop-gem-pack-3";
            } else if (count >= 255) {
                iconName = "ui/icons/ui-shop-gem-pack-2";
            } else {
                iconName = "ui/icons/ui-shop-gem-pack-1";
            }

            setIcon(Resources.getDrawable(iconName));
        }

        @Override
        public void setData(HCPayload data) {
            super.setData(data);

            setCount(data.getCount());
        }
    }

    public static class MerchantTimedBoostPayloadWidget extends MerchantPayloadWidget<TimedBoostPayload> {

        public MerchantTimedBoostPayloadWidget() {
            super();
        }

        /**
         * Timed boosts use a smaller 28 font for count and duration text.
         */
        @Override
        public void addCountLabel() {
            countLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
            topSegment.add(countLabel).height(100).padBottom(7);
        }

        @Override
        public void addNameLabel() {
            nameLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
            topSegment.add(nameLabel).height(100).padBottom(7);
        }

        @Override
        public void setData(TimedBoostPayload data) {
            super.setData(data);
            String perkId = data.getPerkId();
            TimedPerkData perk = GameData.get().getTimedPerk(perkId);
            setCount(data.getCount(), true);
            // The duration is truncated to int before being multiplied by 60. A duration of 15
            // gives 900 seconds, and 2.5 becomes 2 and gives 120.
            setName(MiscUtils.formatSeconds((int) perk.getDuration() * 60).toString());
            setIcon(data.getIcon());
        }
    }


    public static class MerchantChestPayloadWidget extends MerchantPayloadWidget<ChestPayload> {

        public MerchantChestPayloadWidget() {
            super();
        }

        @Override
        public void addIcon() {
            super.addIcon();
            // Tapping the chest image opens ChestInfoDialog with this widget's payload, which
            // setData stores before setIcon creates the icon.
            icon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    GameUI.showDialog(ChestInfoDialog.class).setData(reward);
                }
            });
        }

        @Override
        public void addCountLabel() {
            countLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
            topSegment.add(countLabel).height(100).padBottom(7);
        }

        @Override
        public void addNameLabel() {
            // Smaller font with ellipsis, so long chest titles are cut off rather than widening
            // the card.
            nameLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
            nameLabel.setEllipsis(true);
        }

        @Override
        public void setData(ChestPayload data) {
            super.setData(data);
            String chestId = data.getName();
            // The payload name is the key into the chest map, and the title shown comes from that
            // chest's data.
            ChestData chestData = GameData.get().getChestMap().get(chestId);
            String chestName = chestData.getTitle();
            setCount(data.getCount(), true);
            setName(chestName);
            setIcon(data.getIcon());

        }
    }

    public static class MerchantGearPayloadWidget extends MerchantPayloadWidget<UndecidedItemPayload> {

        /**
         * Gear is drawn by the shared undecided-item reward widget rather than by this class's own
         * icon and labels.
         */
        private final ARewardWidget.UndecidedItemRewardWidget itemWidget;

        public MerchantGearPayloadWidget() {
            super();

            itemWidget = new ARewardWidget.UndecidedItemRewardWidget();

            // Fixed 200 by 256 size, pushed to the bottom of the content area.
            content.add(itemWidget).size(200, 256).expand().bottom();

        }

        @Override
        public void setCount(int count) {
            // Routes the count to the item widget, so no count label is ever created in the top
            // row.
            itemWidget.setCount(count);
        }

        @Override
        public void setData(UndecidedItemPayload data) {
            super.setData(data);
            itemWidget.setData(data);
            // Shows the payload's fixed item count after handing the payload to the item widget.
            setCount(data.getFixedItemCount());
        }
    }
}
