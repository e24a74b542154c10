/*
 * Shows the merchant event: a title block with the event art and the player's event-currency
 * count, a scrolling three-column grid of rewards for sale, and a countdown timer. setLte stores
 * the event, builds one MerchantRewardWidget per reward-path index not yet purchased (rebuilding
 * only when the event name changes), lays the widgets out and refreshes them. Clicking a widget
 * records the purchase in the event data, deducts its cost, fires a currency-sink event, grants
 * the reward through TransactionManager and removes the widget, which leaves the grid after its
 * bounce animation. show re-reads the event state each time the dialog opens.
 */
package com.dralevia.zombieoutpost.logic.lte.merchant;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.OtherCurrencySinkEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.lte.MerchantLTENotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.MerchantInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.VerticalScrollSliderWidget;

public class MerchantLTEDialog extends ADialog {

    private MerchantLte lte;
    private Table rewardsContent;
    private TimerWidget timerWidget;

    private Image eventImage;
    private Label eventNameLabel;
    private ILabel counter;

    /**
     * Keyed by reward-path index; holds widgets only for indices not in productsPurchased, and an
     * entry is removed when its reward is bought.
     */
    private IntMap<MerchantRewardWidget> rewardWidgets;

    public MerchantLTEDialog() {
        rewardWidgets = new IntMap<>();
    }

    @Override
    protected void constructContent(Table table) {
        // hide is handed to the timer widget as its callback.
        timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.BOLD_40, this::hide,
                ColorLibrary.GRAY_MID.getColor(), ColorLibrary.PICTON_BLUE.getColor());
        timerWidget.setTimeLeftLabel(I18NKeys.EVENT_ENDS_IN.getKey());

        Table rewardsSegment = constructRewardsSegment();

        table.pad(30, 40, 60, 40);
        table.add(rewardsSegment).size(1200f, 1022f);
        table.row();
        table.add(timerWidget).spaceTop(50);
    }

    @Override
    public void show() {
        super.show();

        // Reads lte, so setLte must have been called before the dialog is shown.
        updateWidgetsFromState();
    }

    private Table constructRewardsSegment() {
        rewardsContent = new Table();
        // Every reward cell defaults to 340 by 471 with 20 spacing; repopulate fills this table
        // three widgets per row.
        rewardsContent.top().left().defaults().space(20f).size(340f, 471f);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(rewardsContent);
        VerticalScrollSliderWidget slider = new VerticalScrollSliderWidget();
        slider.setAttachedScrollPane(scrollPane);

        Table rewardsSegment = new Table();
        rewardsSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        rewardsSegment.pad(30).defaults().space(20f);
        rewardsSegment.add(scrollPane).grow().right();
        rewardsSegment.add(slider).growY().left();

        return rewardsSegment;
    }

    @Override
    protected void constructTitleSegment(Table table) {
        eventImage = new Image();
        eventImage.setScaling(Scaling.fit);
        eventNameLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.DORADO.getColor());
        ILabel challengeTitleLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.GRAY.getColor(), I18NKeys.TAKE_A_LOOK_AT_STOCK.getKey());
        counter = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.TUFTS_GARY.getColor(), "0");
        counter.setAlignment(Align.center);
        Image resourceIcon = new Image(Resources.getDrawable("ui/red-gem"), Scaling.fit);
        // The gem icon and the info table are added as plain actors rather than cells, so they sit
        // over the counter; the icon is placed by hand at 26, 15.
        resourceIcon.setX(26);
        resourceIcon.setY(15);

        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setBackground(Resources.getDrawable("ui/ui-white-circle", ColorLibrary.DORADO.getColor()));

        Table infoTable = new Table();
        // fillParent stretches the info table over the counter table, and the negative pads push
        // the button past its top-right corner.
        infoTable.add(infoButton).size(60f).expand().top().right().padTop(-10).padRight(-15);
        infoTable.setFillParent(true);

        infoTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                GameUI.showDialog(MerchantInfoDialog.class);
            }
        });

        Table resourceCounterTable = new Table();
        resourceCounterTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));

        resourceCounterTable.add(counter).padBottom(8).padLeft(35).growX();
        resourceCounterTable.addActor(resourceIcon);
        resourceCounterTable.addActor(infoTable);

        table.add(eventImage).size(500).padTop(-220).padBottom(-50);
        table.row();
        table.add(eventNameLabel);
        table.row();
        table.add(challengeTitleLabel).spaceTop(5);
        table.row();
        table.add(resourceCounterTable).width(300).spaceTop(40);
    }

    private void setRewards() {
        // Refreshes the widgets still on sale with their current cost. Purchased indices are
        // skipped, so every unpurchased index must already have a widget from initRewards;
        // otherwise get returns null.
        Array<RewardPayload> rewardPath = lte.getRewardPath();
        IntArray productsPurchased = lte.getLteData().getProductsPurchased();

        for (int i = 0; i < rewardPath.size; i++) {
            RewardPayload reward = rewardPath.get(i);
            boolean isPurchased = productsPurchased.contains(i);
            if (isPurchased) {
                continue;
            }

            MerchantRewardWidget merchantRewardWidget = rewardWidgets.get(i);
            merchantRewardWidget.setReward(i, reward, lte.getCostForReward(i), isPurchased);
        }
    }

    private void initRewards() {
        // Drops the old widgets; the grid is refilled later by repopulate.
        rewardWidgets.clear();

        IntArray productsPurchased = lte.getLteData().getProductsPurchased();

        Array<RewardPayload> rewardPath = lte.getRewardPath();
        for (int i = 0; i < rewardPath.size; i++) {
            RewardPayload reward = rewardPath.get(i);
            boolean isPurchased = productsPurchased.contains(i);
            if (isPurchased) {
                continue;
            }

            // Copied into an effectively final local so the anonymous widget can capture it.
            // reward is captured the same way, while lte is read from the dialog field at click
            // time.
            int index = i;
            MerchantRewardWidget rewardWidget = new MerchantRewardWidget() {

                @Override
                public void claimReward() {
                    super.claimReward();
                    // Source actor and origin are set on the payload before it is passed to
                    // grantReward.
                    reward.setSourceActor(this);
                    reward.setOrigin("merchant");
                    MerchantLTEData lteData = lte.getLteData();
                    // The purchase is recorded before the cost is read, so later refreshes and
                    // allPurchased already see this index as bought.
                    lteData.getProductsPurchased().add(index);

                    int costForThisItem = lte.getCostForReward(index);
                    // The one-argument setter is used for the decrease, so no source event fires;
                    // the spend is reported by the sink event below. A balance of 50 and a cost of
                    // 20 leaves 30 on the counter.
                    lteData.setLteCurrencyCount(lteData.getLteCurrencyCount() - costForThisItem);

                    OtherCurrencySinkEvent.fire("merchant", reward.getRewards().first().getPayloadName(), "merchant_currency", costForThisItem);

                    counter.setText(lteData.getLteCurrencyCount());

                    TransactionManager transactionManager = API.get(TransactionManager.class);
                    // The completion callback does nothing.
                    transactionManager.grantReward(reward, () -> {
                    });

                    rewardWidgets.remove(index);
                    // The widget stays in the grid while the bounce plays; repopulate runs when
                    // the bounce ends and lays out the map entries that remain.
                    MiscUtils.boinkActor(this, 0.4f, 0.02f, 0.2f, true, () -> repopulate());

                    setRewards();
                    // Asks the notifications manager to update the merchant provider's state now
                    // that the purchase list has changed.
                    NotificationsManager.updateNotificationState(MerchantLTENotificationProvider.class);

                    allPurchased();
                }

            };

            rewardWidgets.put(i, rewardWidget);
        }
    }

    /**
     * True when every reward-path index appears in productsPurchased; an empty path counts as all
     * purchased.
     */
    private boolean allPurchased() {
        Array<RewardPayload> rewardPath = lte.getRewardPath();
        IntArray productsPurchased = lte.getLteData().getProductsPurchased();

        for (int i = 0; i < rewardPath.size; i++) {
            if (!productsPurchased.contains(i)) {
                return false;
            }
        }
        return true;
    }

    private void repopulate() {
        // Rebuilds the grid from the map in the map's iteration order, starting a new row after
        // every third widget; 7 widgets give rows of 3, 3 and 1.
        rewardsContent.clearChildren();

        int col = 0;
        for (MerchantRewardWidget rewardWidget : rewardWidgets.values()) {
            rewardsContent.add(rewardWidget);
            col++;
            if (col == 3) {
                col = 0;
                rewardsContent.row();
            }
        }
    }

    public void setLte(MerchantLte lte) {
        // Widgets are rebuilt only on the first call or when the event name differs. For the same
        // name the existing widgets, and the rewards they captured, are kept and only the lte
        // reference is swapped.
        if (this.lte == null) {
            // it's the initial set
            this.lte = lte;
            initRewards();
        } else {
            if (!this.lte.getDescriptor().getName().equals(lte.getDescriptor().getName())) {
                this.lte = lte;
                initRewards();
            } else {
                this.lte = lte;
            }
        }
        // Runs on every call, so the grid, the costs and the header follow the lte just set.
        repopulate();
        setRewards();
        updateWidgetsFromState();
    }

    private void updateWidgetsFromState() {
        timerWidget.setTimerKey(lte.getEventTimerKey());
        eventImage.setDrawable(lte.getDescriptor().getIcon());
        eventNameLabel.setText(lte.getDescriptor().getTitle());
        int lteCurrencyCount = lte.getLteData().getLteCurrencyCount();
        counter.setText(lteCurrencyCount);

        timerWidget.setActive(true);

        // Only unpurchased widgets get their cost and payload view refreshed; the map is expected
        // to hold only those.
        for (IntMap.Entry<MerchantRewardWidget> rewardWidget : rewardWidgets) {
            MerchantRewardWidget widget = rewardWidget.value;
            boolean isPurchased = lte.getLteData().getProductsPurchased().contains(rewardWidget.key);

            if (!isPurchased) {
                widget.invalidateCost();
                widget.getMerchantPayloadWidget().update();
            }
        }

    }
}
