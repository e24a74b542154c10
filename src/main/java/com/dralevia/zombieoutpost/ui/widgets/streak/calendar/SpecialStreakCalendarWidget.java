/*
 * Builds one calendar card for a streak day: an orange header with the day number over a white
 * panel of reward widgets, plus overlay layers for a border, a timer or claim button, and a check
 * mark. setDay stores the day, writes the header and loads that day's rewards from the streak save
 * data, but it does not choose a look; updateDay then picks one of three views from the claimed
 * and unlocked flags. The claim button re-checks the same flags before calling the streak system,
 * then switches to the claimed view and asks the streak dialog to show its next bonus timer.
 */
package com.dralevia.zombieoutpost.ui.widgets.streak.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.StreakSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.StreakSystem;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ChestInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.streak.StreakDialog;
import com.dralevia.zombieoutpost.ui.widgets.CircleRow;
import com.dralevia.zombieoutpost.ui.widgets.TimerWithIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.BunkerAdTicketsWidget;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.BunkerRewardWidget;

import java.util.Iterator;

public class SpecialStreakCalendarWidget extends IStreakCalendarDayWidget {
    /**
     * Countdown to this card's day; it is only placed in its cell by setRegularView, and only for
     * the day right after the last seen one.
     */
    private final TimerWithIconWidget timerWidget;

    private final EasyTextButton claimButton;

    /**
     * These cells are kept so the three views can swap actors in and out of fixed slots; setting a
     * null actor empties the slot without rebuilding the layout.
     */
    private final Cell<TimerWithIconWidget> timerWidgetCell;
    private final Cell<EasyOffsetButton> claimButotnCell;

    /**
     * Drawn as a separate actor offset 5 px outside the card; sizeChanged keeps it 10 px larger
     * than the table.
     */
    private final Image border;
    private final Image checkMark;
    private final Table checkMarkLayer;

    private final Table contentSegment;
    /**
     * Assigned inside constructTopSegment rather than here, so it cannot be final.
     */
    private ILabel headerLabel;
    /**
     * Assigned inside constructContentSegment, which runs in the constructor, so it exists before
     * any setRewards call clears it.
     */
    private Table rewardsContainer;



    public SpecialStreakCalendarWidget() {
        Table topSegment = constructTopSegment();
        contentSegment = constructContentSegment();

        border = new Image(Squircle.SQUIRCLE_50_BORDER.getDrawable(ColorLibrary.CHOCOLATE.getColor()));
        border.setPosition(-5f, -5f);

        // The supplier reads the day field each time it is called, so it follows later setDay
        // calls; milliseconds are divided by 1000 and cut to whole seconds, e.g. 90500 ms becomes
        // 90 before formatting.
        timerWidget = new TimerWithIconWidget(() -> {
            return MiscUtils.formatSeconds((int) (API.get(SaveData.class).get().getStreakSaveData().getMillisUntilDay(day) / 1000)).toString();
        });
        timerWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable());

        claimButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_BIG, GameFont.BOLD_40, I18NKeys.CLAIM_CAMEL.getKey());
        claimButton.setEnabledLabelColor(ColorLibrary.MAY_GREEN.getColor());
        // The flags are read again at tap time instead of trusting the current view, so a locked
        // day or an already claimed day is never passed to claim.
        claimButton.setOnClick(() -> {
            StreakSystem streakSystem = API.get(StreakSystem.class);
            StreakSaveData streakSaveData = API.get(SaveData.class).get().getStreakSaveData();

            // We need to know if we can claim something
            boolean invoke = false;
            boolean isUnlocked = streakSaveData.isUnlocked(day);
            boolean isClaimed = streakSaveData.isClaimed(day);

            if (!isClaimed && isUnlocked) {
                invoke = true;
            }

            if (invoke) {
                streakSystem.claim(day, this);
                // Actions on the card are cleared before switching views, so any animation from
                // the to-claim state does not carry over to the claimed look.
                clearActions();

                setClaimedView();

                // Show next bonus event
                GameUI.getDialog(StreakDialog.class).showNextBonusTimer();
            }
        });

        Table controlsLayer = new Table();
        controlsLayer.setFillParent(true);

        // The header is 200 px tall, so a top pad of 148 with height 86 places the timer from 148
        // to 234 px, straddling the header and content boundary.
        timerWidgetCell = controlsLayer.add(timerWidget).expand().top().size(300, 86).padTop(148);
        controlsLayer.row();
        claimButotnCell = controlsLayer.add(claimButton);
        // The negative bottom pad lets the button hang 60 px below the card's lower edge.
        claimButotnCell.width(700).padBottom(-60);


        checkMark = new Image(Resources.getDrawable("ui/ui-daily-bonus-mark"), Scaling.fit);

        checkMarkLayer = new Table();
        checkMarkLayer.setFillParent(true);
        // The check mark sits near the bottom of the card, 100 px above it, at a fixed 191 by 146
        // size.
        checkMarkLayer.add(checkMark).size(191, 146).expand().bottom().padBottom(100);


        // Set all elements on top to disabled touchable
        border.setTouchable(Touchable.disabled);
        // The controls layer is left touchable so the claim button still receives taps through the
        // overlays.
        checkMarkLayer.setTouchable(Touchable.disabled);

        // Elements construction
        add(topSegment).growX().height(200);
        // Header 200 plus content 460 give the card's laid out height of 660 px.
        row();
        add(contentSegment).growX().height(460);


        // Overlays are added after the cells, so they draw on top in this order: border, then
        // controls, then the check mark uppermost.
        addActor(border);
        addActor(controlsLayer);
        addActor(checkMarkLayer);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // With the offset of -5 this leaves a 5 px margin on every side; a 700 by 660 card gets a
        // 710 by 670 border at (-5, -5).
        border.setSize(getWidth() + 10, getHeight() + 10);
    }

    private Table constructTopSegment() {
        headerLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.WHITE);

        Drawable patternDrawable = Resources.getDrawable("ui/ui-bunker-club-pattern-tab-big");

        Image pattern1 = new Image(patternDrawable, Scaling.fit);
        Image pattern2 = new Image(patternDrawable, Scaling.fit);
        Image pattern3 = new Image(patternDrawable, Scaling.fit);

        // Three copies of one pattern are spread evenly by expandX; the layer is added as an
        // actor, not a cell, so it fills the header without pushing the label.
        Table patternLayer = new Table();
        patternLayer.setFillParent(true);
        patternLayer.defaults().expandX();
        patternLayer.add(pattern1);
        patternLayer.add(pattern2);
        patternLayer.add(pattern3);

        Table topSegmentTable = new Table();

        topSegmentTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.DEEP_SAFFRON.getColor()));
        topSegmentTable.addActor(patternLayer);
        topSegmentTable.add(headerLabel).expand();

        return topSegmentTable;
    }

    private Table constructContentSegment() {
        // The circle row lies in a fill-parent background layer 16 px from the top, while
        // rewardsContainer takes the table's only cell and grows over it.
        CircleRow rewardRow = new CircleRow();

        Table rowLayer = new Table();
        rowLayer.setFillParent(true);
        rowLayer.add(rewardRow).expand().fillX().top().padTop(16);

        rewardsContainer = new Table();

        Table contentTable = new Table();

        contentTable.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.WHITE));
        contentTable.addActor(rowLayer);
        contentTable.add(rewardsContainer).grow();

        return contentTable;
    }

    /**
     * Chooses an icon widget by payload subtype; chest icons come from the chest name, so a name
     * of "gold" gives "ui/icons/ui-bordered-chest-gold-icon", and unmatched types fall back to a
     * white pixel showing only the count.
     */
    private void addReward(ARewardPayload rewardPayload, Table table) {
        if (rewardPayload instanceof HCPayload) {
            HCPayload hcPayload = (HCPayload) rewardPayload;

            BunkerRewardWidget bunkerRewardWidget = new BunkerRewardWidget("ui/icons/ui-bordered-gem-icon", hcPayload.getCount());

            table.add(bunkerRewardWidget).size(234, 300).space(20);
        } else if (rewardPayload instanceof ChestPayload) {
            final ChestPayload chestPayload = (ChestPayload) rewardPayload;

            String lower = chestPayload.getName();
            final String path = "ui/icons/ui-bordered-chest-" + lower + "-icon";

            BunkerRewardWidget bunkerRewardWidget = new BunkerRewardWidget(path, rewardPayload.getCount());

            // Chest rewards are the only ones that react to a tap, opening the chest info dialog
            // with this payload.
            bunkerRewardWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ChestInfoDialog chestInfoDialog = GameUI.showDialog(ChestInfoDialog.class);
                    chestInfoDialog.setData(chestPayload);
                }
            });

            table.add(bunkerRewardWidget).size(234, 300).space(20);
        } else if (rewardPayload instanceof AdTicketPayload) {
            AdTicketPayload adTicketPayload = (AdTicketPayload) rewardPayload;

            BunkerAdTicketsWidget ticketDisplayWidget = new BunkerAdTicketsWidget(adTicketPayload.getTickets());

            // Ad tickets get a leading plus image and a larger 280 by 360 widget than the 234 by
            // 300 used elsewhere.
            table.add(new Image(Resources.getDrawable("ui/ui-green-plus"), Scaling.fit)).space(20);
            table.add(ticketDisplayWidget).size(280, 360).space(20);
        } else if (rewardPayload instanceof UndecidedItemPayload) {
            UndecidedItemPayload undecidedItemPayload = (UndecidedItemPayload) rewardPayload;
            // first() on a libGDX Array throws when it is empty, so this branch relies on the
            // collapsed map holding at least one entry.
            ObjectIntMap<String> lootMap = undecidedItemPayload.collapseToItems();

            // Only the first booster entry is shown
            String boosterID = lootMap.keys().toArray().first();
            int count = lootMap.values().toArray().first();

            String boosterPath = "ui/icons/ui-bordered-booster-" + boosterID + "-icon";

            BunkerRewardWidget widget = new BunkerRewardWidget(boosterPath, count);

            table.add(widget).size(234, 300).space(20);

        } else if(rewardPayload instanceof MissionCurrencyPayload){

            table.add(new BunkerRewardWidget("ui/icons/ui-bordered-shovel-icon", rewardPayload.getCount())).size(234, 300).space(20);

        } else {
            table.add(new BunkerRewardWidget("ui/ui-white-pixel", rewardPayload.getCount())).size(234, 300).space(20);
        }
    }

    @Override
    public void setRewards(RewardPayload rewardPayload) {
        // Clearing first makes repeated setDay or setRewards calls replace the rewards instead of
        // appending to them.
        rewardsContainer.clearChildren();

        // The raw iterator's elements are cast one by one; an element that is not an
        // ARewardPayload would throw at the cast.
        Iterator iterator = rewardPayload.getRewards().iterator();
        while (iterator.hasNext()) {
            addReward((ARewardPayload) iterator.next(), rewardsContainer);
        }
    }

    @Override
    public void setDay(int day) {
        this.day = day;

        headerLabel.setText(I18NKeys.DAY_N_REWARDS.getKey());
        // The localized text is formatted with day + 1, so a day index of 0 is shown as day 1.
        headerLabel.format(day + 1);

        StreakSaveData streakSaveData = API.get(SaveData.class).get().getStreakSaveData();
        // Only the content changes here; updateDay must still be called to apply the claimed,
        // to-claim or regular look.
        setRewards(streakSaveData.getDailyReward(day));
    }

    /**
     * The claimed view empties both control slots, hides the border, turns the panel bone coloured
     * and shows the check mark.
     */
    private void setClaimedView() {
        timerWidgetCell.setActor(null);
        claimButotnCell.setActor(null);

        border.setVisible(false);

        contentSegment.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.BONE.getColor()));
        // A scene2d group passes its alpha to its children when drawing, so every reward widget is
        // faded to 60 percent.
        rewardsContainer.getColor().a = 0.6f;

        checkMarkLayer.setVisible(true);
    }

    /**
     * The to-claim view shows only the claim button, restores full opacity and the white panel,
     * and starts a pulse on the whole card.
     */
    private void setToClaimView() {
        timerWidgetCell.setActor(null);
        claimButotnCell.setActor(claimButton);

        border.setVisible(true);

        contentSegment.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.WHITE));
        rewardsContainer.getColor().a = 1.0f;

        checkMarkLayer.setVisible(false);

        MiscUtils.pulseActor(this, 0.02f, 0.8f);
    }

    private void setRegularView() {
        int lastSeenDay = API.get(StreakSystem.class).getLastSeenDay();

        // That is the next day, add a timer otherwise clear the actor
        if (day == (lastSeenDay + 1)) {
            // For example, with a last seen day of 3 the card for day 4 shows the countdown and
            // the card for day 5 shows nothing.
            timerWidgetCell.setActor(timerWidget);
        } else {
            timerWidgetCell.setActor(null);
        }

        // The claim button is removed in this view, since only unlocked unclaimed days offer it.
        claimButotnCell.setActor(null);

        border.setVisible(true);

        contentSegment.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.WHITE));
        rewardsContainer.getColor().a = 1.0f;

        checkMarkLayer.setVisible(false);
    }

    @Override
    public void updateDay() {
        StreakSaveData streakSaveData = API.get(SaveData.class).get().getStreakSaveData();

        boolean isUnlocked = streakSaveData.isUnlocked(day);

        // Claimed is tested first, so a day both claimed and unlocked gets the claimed view; a day
        // neither claimed nor unlocked falls through to the regular view.
        if (streakSaveData.isClaimed(day)) {
            setClaimedView();
        } else if (isUnlocked) {
            setToClaimView();
        } else {
            setRegularView();
        }
    }
}
