/*
 * Shows one day's card in a consecutive-days reward strip: a day heading, a reward icon with an
 * amount, and a bottom strip that reflects one of three states. setReward picks a view builder
 * from the class of the first payload, which creates the icon and amount label, and then build
 * lays the card out. setState swaps the bottom strip's background and content, and allows touch
 * only in the ready state, so the click listener reaches claimReward only from a ready card. While
 * waiting, act reads getDayRemainingSeconds each frame and either switches to ready or shows the
 * countdown.
 */
package com.dralevia.zombieoutpost.logic.lte.consecutivedays;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

class ConsecutiveDaysWidget extends Table {

    private RewardPayload rewardPayload;
    /**
     * icon and label are replaced by whichever view builder runs; build dereferences icon, so one
     * of those builders must have run first.
     */
    private Image icon;
    private Label label;
    private Table rewardIconTable;
    private Table stateTable;
    private Label stateLabel;
    /**
     * Starts as waiting, but the bottom strip stays empty until setState is first called, because
     * the constructor only creates the drawables and labels.
     */
    private State state = State.waiting;
    private ILabel dayLabel;
    private Image checkIcon;
    /**
     * Holds the scaled amount shown for ScalableSCPayload rewards; it is created in buildHCCView
     * and refilled by reEvaluateSCNumber.
     */
    private BigNumber SCRewardNumber;

    public ConsecutiveDaysWidget() {
        setBackground(Resources.getDrawable("ui/ui-biege-stroked-squircle"));

        rewardIconTable = new Table();
        rewardIconTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));

        stateLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#f4e7de"));
        stateLabel.setAlignment(Align.center);

        stateTable = new Table();
        stateTable.setBackground(Resources.getDrawable("ui/ui-white-squircle-bottom-35"));

        dayLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor(), I18NKeys.DAY_N.getKey());

        // Clicks only arrive while the card is touchable, which setState allows just in the ready
        // state.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                claimReward();
            }
        });

        checkIcon = new Image(Resources.getDrawable("ui/ui-checkmark-stroke"), Scaling.fit);
    }

    /**
     * Only switches the card to claimed, which shows the check mark and disables touch; nothing is
     * granted here.
     */
    public void claimReward() {
        setState(State.claimed);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Only the waiting state counts down; ready and claimed keep whatever setState put in the
        // strip.
        if (state == State.waiting) {
            // check if day passed and if so change state to ready
            float dayRemainingSeconds = getDayRemainingSeconds();
            // A negative remainder means the day has passed; the return skips the countdown text
            // so the CLAIM text written by setState stays. Zero still counts as waiting.
            if (dayRemainingSeconds < 0) {
                setState(State.ready);
                return;
            }
            // The cast drops the fraction, so 59.7 seconds shows as 59.
            stateLabel.setText(MiscUtils.formatSeconds((int) dayRemainingSeconds));
        }
    }

    public void setState(State state) {
        this.state = state;

        // Cleared first because each branch adds its own child; without this, repeated calls would
        // stack the check icon and the label in the strip.
        stateTable.clearChildren();

        // Each state recolours the same bottom squircle: claimed shows the check icon, ready shows
        // the CLAIM label, and waiting shows the countdown label.
        if (state == State.claimed) {
            stateTable.setBackground(Resources.getDrawable("ui/ui-white-squircle-bottom-35", Color.valueOf("#7ed97b")));
            setTouchable(Touchable.disabled);
            stateTable.add(checkIcon);
        } else if (state == State.ready) {
            stateTable.setBackground(Resources.getDrawable("ui/ui-white-squircle-bottom-35", Color.valueOf("#43a6f2")));
            setTouchable(Touchable.enabled);
            stateLabel.setText(I18NKeys.CLAIM.getKey());
            stateTable.add(stateLabel).growX().padBottom(5);
        } else if (state == State.waiting) {
            stateTable.setBackground(Resources.getDrawable("ui/ui-white-squircle-bottom-35", Color.valueOf("#c2b8b0")));
            setTouchable(Touchable.disabled);
            stateTable.add(stateLabel).growX().padBottom(5);
        }
    }


    public void setReward(int index, RewardPayload reward) {
        this.rewardPayload = reward;
        // Only the first payload decides the view; any further payloads in the reward are not
        // shown.
        ARewardPayload payload = reward.getRewards().first();

        // build main reward view
        if (payload instanceof ScalableSCPayload) {
            buildHCCView();
        } else if (payload instanceof HCPayload) {
            buildHCView();
        } else if (payload instanceof AdTicketPayload) {
            buildAdTicketView();
        } else if (payload instanceof ChestPayload) {
            buildChestView();
        } else if (payload instanceof TimedBoostPayload) {
            buildBoostView();
        }

        // build rest of the view
        dayLabel.format(index + 1);
        dayLabel.setAlignment(Align.center);

        build();
    }

    private void build() {
        // Both tables are cleared so a second setReward rebuilds the card instead of appending
        // another set of rows.
        clearChildren();
        rewardIconTable.clearChildren();

        icon.setScaling(Scaling.fit);

        // Rows from top to bottom: the day heading, the reward icon tile (which takes the spare
        // space), the amount label, and the state strip with a fixed height of 120.
        add(dayLabel).pad(20, 20, 0, 20).growX().row();
        rewardIconTable.add(icon).pad(10);
        add(rewardIconTable).pad(30, 30, 10, 30).grow().row();
        add(label).growX().pad(0, 20, 20, 20).row();
        add(stateTable).growX().height(120);


    }

    private void buildHCCView() {
        icon = new Image(Resources.getDrawable("ui/icons/ui-spinner-coin-icon"));
        label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
        label.setAlignment(Align.center);

        // Starts from a pooled zero; reEvaluateSCNumber reads rewardPayload, so setReward must
        // have stored it before this runs.
        SCRewardNumber = BigNumber.pool(0);
        reEvaluateSCNumber();
    }

    private void buildHCView() {
        icon = new Image(Resources.getDrawable("ui/icons/ui-spinner-gem-icon"));
        label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
        label.setAlignment(Align.center);

        HCPayload payload = (HCPayload) rewardPayload.getRewards().first();
        int hcCount = payload.getHcCount();
        // Small gem counts swap in a different icon: a count of 10 shows ui-gem-icon, while 15 or
        // more keeps the spinner gem icon.
        if (hcCount < 15) {
            icon.setDrawable(Resources.getDrawable("ui/ui-gem-icon"));
        }
        label.setText(hcCount);
    }

    private void buildAdTicketView() {
        icon = new Image(Resources.getDrawable("ui/icons/ui-spinner-ad-ticket-icon"));
        label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
        label.setAlignment(Align.center);

        AdTicketPayload payload = (AdTicketPayload) rewardPayload.getRewards().first();
        int tickets = payload.getTickets();
        label.setText(tickets);
    }

    private void buildChestView() {
        icon = new Image(Resources.getDrawable("ui/icons/ui-spinner-chest-icon"));
        label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
        label.setAlignment(Align.center);

        ChestPayload payload = (ChestPayload) rewardPayload.getRewards().first();
        int chestCount = payload.getCount();
        label.setText(chestCount);
    }

    private void buildBoostView() {
        icon = new Image(Resources.getDrawable("ui-spinner-booster-icon"));
        label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());
        label.setAlignment(Align.center);

        TimedBoostPayload payload = (TimedBoostPayload) rewardPayload.getRewards().first();
        String boostName = payload.getPerkId();

        TimedPerkData timedPerk = GameData.get().getTimedPerk(boostName);

        // The cast applies to getDuration before the multiply, so the duration becomes an int and
        // is then multiplied by 60 before formatting as seconds; a duration of 3 gives 180.
        label.setText(MiscUtils.formatSeconds((int) timedPerk.getDuration() * 60));
    }

    private void reEvaluateSCNumber() {

        ScalableSCPayload payload = (ScalableSCPayload) rewardPayload.getRewards().first();
        float baseMultiplier = payload.getBaseMultiplier();

        // Reset to zero before it goes to the balance formula, whose returned number replaces the
        // field; the payload's base multiplier then scales it, so a formula result of 1000 with
        // multiplier 1.5 shows as 1500 in friendly form.
        SCRewardNumber.set(0);
        SCRewardNumber = API.get(BalanceFormulas.class).getScalableSC(SCRewardNumber);
        SCRewardNumber.multiply(baseMultiplier);

        label.setText(SCRewardNumber.getFriendlyString());
    }

    public long getDayRemainingSeconds() {
        // Returns 0, so the check in act sees 0 < 0 as false and a waiting card keeps showing the
        // formatted zero.
        return 0;
    }

    enum State {
        claimed,
        ready,
        waiting
    }
}
