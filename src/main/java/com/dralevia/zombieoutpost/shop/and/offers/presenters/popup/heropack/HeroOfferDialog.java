/*
 * Shows activated hero-pack campaigns as a horizontally scrolling set of pages, one page per
 * campaign whose presenter targets this dialog. refreshFromActiveCampaigns rebuilds everything
 * from OffersManager: it clears the pages and keeps matching campaigns as HeroOfferContent pages,
 * held both in a map by campaign id and in a display-order array. It then sorts them by end time
 * and selects a starting page, using a campaign id stored earlier by setPopupCampaignId if there
 * is one. Arrow taps, fast flings and pan stops all go through selectOfferIndex, which clamps the
 * index, scrolls, updates the arrows and restarts reward animations. Each page links its cost
 * button to a purchase controller and runs a countdown timer. HeroPackRewardsContainer lays out
 * the reward widgets and the value badge.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.heropack;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IManualPopupOpenConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.IPopupOfferDataConsumer;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPurchaseController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeroOfferDialog extends ADialog implements IManualPopupOpenConsumer,
        IPopupOfferDataConsumer<HeroOfferPresenterData, SimpleOfferDescriptionData>,
        IDataContainer<SimpleOfferDescriptionData> {

    /**
     * A campaign is only included when its presenter's target id equals this value and its target
     * type is DIALOG.
     */
    public static final String HERO_DIALOG_ID = "HeroOfferDialog";

    private static final Logger log = LoggerFactory.getLogger(HeroOfferDialog.class);
    /**
     * Scales the reward animation start delay when the user switches pages, giving 0.1 * 3.5 =
     * 0.35 instead of the 0.1 used on show.
     */
    private static final float HERO_SWITCH_ANIMATION_DELAY_MULTIPLIER = 3.5f;
    /**
     * Width of one page. It is also the pane width, so one page fills the view, and page i sits at
     * scroll X i * 1440 (index 2 gives 2880).
     */
    private static final int SCROLL_PANE_WIDTH = 1440;
    /**
     * Sort key for pages with no positive end timestamp, which places them after every timed
     * offer.
     */
    private static final long NO_DURATION_SORT_TIMESTAMP = Long.MAX_VALUE;
    /**
     * Both collections hold the same HeroOfferContent instances, the map for lookup by campaign id
     * and the array for display order. addOrUpdateOffer, removeOfferByCampaignId and setEmpty
     * change them together.
     */
    private final ObjectMap<String, HeroOfferContent> contentByCampaignId = new ObjectMap<>();
    private final Array<HeroOfferContent> contentOrder = new Array<>();
    /**
     * Orders pages so the one ending soonest comes first. A null or empty id, or a non-positive
     * end time, counts as Long.MAX_VALUE. Example: a page ending at 5000 and an untimed page
     * compare as -1. End times are looked up again on every comparison.
     */
    private final Comparator<HeroOfferContent> contentDurationComparator = (first, second) -> {
        String firstCampaignId = first == null ? null : first.campaignId;
        String secondCampaignId = second == null ? null : second.campaignId;

        long firstEndsAt = NO_DURATION_SORT_TIMESTAMP;
        if (firstCampaignId != null && !firstCampaignId.isEmpty()) {
            long resolved = OffersManager.getEndTimestampMillisForCampaign(firstCampaignId);
            if (resolved > 0L) {
                firstEndsAt = resolved;
            }
        }

        long secondEndsAt = NO_DURATION_SORT_TIMESTAMP;
        if (secondCampaignId != null && !secondCampaignId.isEmpty()) {
            long resolved = OffersManager.getEndTimestampMillisForCampaign(secondCampaignId);
            if (resolved > 0L) {
                secondEndsAt = resolved;
            }
        }

        int endsAtComparison = Long.compare(firstEndsAt, secondEndsAt);
        if (endsAtComparison != 0) {
            return endsAtComparison;
        }

        // When the end times are equal, pages are ordered by campaign id, with null ids last, so
        // the sort result stays the same between refreshes.
        if (firstCampaignId == null && secondCampaignId == null) {
            return 0;
        }
        if (firstCampaignId == null) {
            return 1;
        }
        if (secondCampaignId == null) {
            return -1;
        }
        return firstCampaignId.compareTo(secondCampaignId);
    };

    private CustomScrollPane horizontalScrollPane;
    private Table horizontalScrollPaneContent;
    private IconButton leftArrowButton;
    private IconButton rightArrowButton;
    /**
     * Index into contentOrder of the selected page. selectOfferIndex and removeOfferByCampaignId
     * keep it within 0..size-1.
     */
    private int currentOfferIndex;
    /**
     * Set by setPopupCampaignId and used by the next refresh to choose the starting page, then
     * cleared.
     */
    private String pendingInitialCampaignId;

    /**
     * Each page draws its own close button, so the base dialog's close button is hidden. Rewards
     * animate only once the show transition finishes.
     */
    public HeroOfferDialog() {
        hideCloseButton();
        addOnShowComplete(this::animateCurrentOfferRewards);
    }

    @Override
    public void show() {
        // When no campaign qualifies, the dialog is not shown at all rather than opening with no
        // pages.
        if (!refreshFromActiveCampaigns()) {
            return;
        }
        super.show();
        AudioManager.controller().postGlobalEvent(878740119L);
    }

    @Override
    public void hide() {
        super.hide();
        AudioManager.controller().postGlobalEvent(878740119L);
    }

    /**
     * Returns whether any page exists after the rebuild. setEmpty runs first and empties the map,
     * so every qualifying campaign gets a new page here.
     */
    public boolean refreshFromActiveCampaigns() {
        setEmpty();

        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();

        for (OfferCampaignData campaignData : campaignManager.getCampaigns().values()) {
            if (!campaignManager.isActivated(campaignData)) {
                continue;
            }

            AOfferPresenterData presenterData = OffersManager.getPresenterData(campaignData.getPresenterId());
            if (!(presenterData instanceof HeroOfferPresenterData)) {
                continue;
            }

            HeroOfferPresenterData heroPresenterData = (HeroOfferPresenterData) presenterData;
            // Only hero presenters aimed at this dialog, and only simple offer descriptions, are
            // kept. Anything else is skipped without a message.
            if (heroPresenterData.getTargetType() != PopupOfferPresenterData.PopupOfferTargetType.DIALOG
                    || !HERO_DIALOG_ID.equals(heroPresenterData.getTargetId())) {
                continue;
            }

            AOfferDescriptionData descriptionData = OffersManager.getDescriptionData(campaignData.getOfferId());
            if (!(descriptionData instanceof SimpleOfferDescriptionData)) {
                continue;
            }

            addOrUpdateOffer(campaignData.getId(), heroPresenterData, (SimpleOfferDescriptionData) descriptionData);
        }
        // Sorting must come before the starting index is chosen, because that index points into
        // the sorted order.
        sortOffersByDuration();

        // With no pages, the pending id is dropped so it does not carry over to a later refresh.
        if (contentOrder.size == 0) {
            pendingInitialCampaignId = null;
            updateNavigationVisibility(0);
            return false;
        }

        currentOfferIndex = resolveInitialOfferIndex();
        selectOfferIndex(currentOfferIndex);
        // Brings the shown scroll position straight to the target that selectOfferIndex just set.
        horizontalScrollPane.updateVisualScroll();
        // Clearing the pending id means a later refresh without a new id starts on the first,
        // soonest-ending page.
        pendingInitialCampaignId = null;
        return true;
    }

    /**
     * Falls back to page 0 when no id is pending, when the id has no page, or when the page is not
     * in the order. The lookup is by identity.
     */
    private int resolveInitialOfferIndex() {
        if (pendingInitialCampaignId == null || pendingInitialCampaignId.isEmpty()) {
            return 0;
        }

        HeroOfferContent pendingContent = contentByCampaignId.get(pendingInitialCampaignId);
        if (pendingContent == null) {
            return 0;
        }

        int index = contentOrder.indexOf(pendingContent, true);
        return index >= 0 ? index : 0;
    }

    /**
     * After sorting the array, the pages are removed from the table and added again in the new
     * order, because table cells keep their insertion order. The table step is skipped if the
     * content table has not been built yet.
     */
    private void sortOffersByDuration() {
        if (contentOrder.size <= 1) {
            return;
        }

        contentOrder.sort(contentDurationComparator);

        if (horizontalScrollPaneContent == null) {
            return;
        }

        horizontalScrollPaneContent.clearChildren();
        for (int i = 0; i < contentOrder.size; i++) {
            HeroOfferContent offerContent = contentOrder.get(i);
            horizontalScrollPaneContent.add(offerContent).width(SCROLL_PANE_WIDTH).growY();
        }
        horizontalScrollPaneContent.invalidateHierarchy();
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        // No title in hero offer dialog
    }

    /**
     * No extra wrapper is used, so the pages sit directly in the dialog's content table.
     */
    @Override
    protected Table constructContentWrapper() {
        return content;
    }

    @Override
    protected Drawable getDialogBackground() {
        return null;
    }

    /**
     * A fast fling moves one page against the fling direction, while a slow pan snaps to whichever
     * page is centered when it stops. The arrow overlay is added as a free actor rather than a
     * cell, so it floats over the pane.
     */
    @Override
    protected void constructContent(Table contentTable) {
        horizontalScrollPaneContent = new Table();
        horizontalScrollPaneContent.defaults().width(SCROLL_PANE_WIDTH).growY();

        horizontalScrollPane = WidgetLibrary.HORIZONTAL_FLING_SCROLLPANE(horizontalScrollPaneContent);
        horizontalScrollPane.setFastFling((velocityX, velocityY) -> {
            if (contentOrder.size == 0) {
                return;
            }

            HeroOfferContent centeredOffer = getCenteredOffer();
            int centeredIndex = centeredOffer == null ? 0 : contentOrder.indexOf(centeredOffer, true);
            // Example: with page 2 centered, a positive velocityX selects page 1 and a negative
            // one selects page 3. selectOfferIndex clamps the result at either end.
            int targetIndex = velocityX > 0 ? centeredIndex - 1 : centeredIndex + 1;
            selectOfferIndex(targetIndex);
        });
        horizontalScrollPane.setOnPanStop(this::snapToCenteredOffer);

        Table arrowOverlay = constructArrowOverlay();

        contentTable.add(horizontalScrollPane).growY().width(SCROLL_PANE_WIDTH).expandX().center();
        contentTable.addActor(arrowOverlay);
    }

    /**
     * Both arrows use the same drawable. The left one is mirrored by scaleX -1 around its center,
     * and a click pad of 100 enlarges both hit areas.
     */
    private Table constructArrowOverlay() {
        leftArrowButton = new IconButton(Resources.getDrawable("ui-offer-hero-arrow"));
        leftArrowButton.getIcon().setOrigin(Align.center);
        leftArrowButton.getIcon().setScaleX(-1f);
        leftArrowButton.setClickBoxPad(100);
        leftArrowButton.setOnClick(this::selectPreviousOffer);

        rightArrowButton = new IconButton(Resources.getDrawable("ui-offer-hero-arrow"));
        rightArrowButton.setClickBoxPad(100);
        rightArrowButton.setOnClick(this::selectNextOffer);

        Table arrowOverlay = new Table();
        arrowOverlay.setFillParent(true);
        // The top pad of 350 places the arrows level with the middle of the page. Each arrow is
        // pushed to its edge by expand with left or right.
        arrowOverlay.pad(350, 106, 0, 28).defaults().size(78, 105);
        arrowOverlay.add(leftArrowButton).expand().left();
        arrowOverlay.add(rightArrowButton).expand().right();
        return arrowOverlay;
    }

    /**
     * Clamps the index before deciding. Example with 3 pages: index 0 shows only the right arrow,
     * index 2 only the left, and a single page shows neither.
     */
    private void updateNavigationVisibility(int selectedIndex) {
        if (contentOrder.size <= 0) {
            setArrowVisibility(false, false);
            return;
        }

        int maxIndex = contentOrder.size - 1;
        int clampedIndex = MathUtils.clamp(selectedIndex, 0, maxIndex);

        boolean canGoLeft = contentOrder.size > 1 && clampedIndex > 0;
        boolean canGoRight = contentOrder.size > 1 && clampedIndex < maxIndex;
        setArrowVisibility(canGoLeft, canGoRight);
    }

    /**
     * Hidden arrows are also made untouchable so they cannot catch taps. The null checks allow
     * this to be called before the arrows are built.
     */
    private void setArrowVisibility(boolean showLeftArrow, boolean showRightArrow) {
        if (leftArrowButton != null) {
            leftArrowButton.setVisible(showLeftArrow);
            leftArrowButton.setTouchable(showLeftArrow ? Touchable.enabled : Touchable.disabled);
        }

        if (rightArrowButton != null) {
            rightArrowButton.setVisible(showRightArrow);
            rightArrowButton.setTouchable(showRightArrow ? Touchable.enabled : Touchable.disabled);
        }
    }

    /**
     * A manual open carries no campaign, so the next refresh starts on the first page.
     */
    @Override
    public void onManualPopupOpen() {
        setPopupCampaignId(null);
    }

    @Override
    public void setPopupPresenterData(HeroOfferPresenterData data) {
        // Dialog-level presenter data is not used.
    }

    /**
     * An empty id is treated the same as null. The id is only stored here and takes effect on the
     * next refreshFromActiveCampaigns.
     */
    @Override
    public void setPopupCampaignId(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            pendingInitialCampaignId = null;
            return;
        }
        pendingInitialCampaignId = campaignId;
    }

    @Override
    public void setPopupOfferData(SimpleOfferDescriptionData data) {
        // Dialog-level offer data is not used for multi-hero layout.
    }

    @Override
    public void setData(SimpleOfferDescriptionData data) {
        // Multi-hero dialog keeps per-campaign data.
    }

    /**
     * Empties every page's bindings before the collections are dropped, then detaches the pages
     * from the table and hides both arrows.
     */
    @Override
    public void setEmpty() {
        for (HeroOfferContent offerContent : contentByCampaignId.values()) {
            offerContent.setEmpty();
        }
        contentByCampaignId.clear();
        contentOrder.clear();
        currentOfferIndex = 0;

        if (horizontalScrollPaneContent != null) {
            horizontalScrollPaneContent.clearChildren();
        }

        updateNavigationVisibility(0);
    }

    /**
     * Returns whether any pages remain. A null, empty or unknown id leaves everything unchanged.
     * The page is removed from both collections and from its parent table, and the index is
     * clamped: with 3 pages on index 2, removing one leaves index 1.
     */
    public boolean removeOfferByCampaignId(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return contentOrder.size > 0;
        }

        HeroOfferContent removedContent = contentByCampaignId.remove(campaignId);
        if (removedContent == null) {
            return contentOrder.size > 0;
        }

        contentOrder.removeValue(removedContent, true);
        removedContent.remove();
        removedContent.setEmpty();

        if (horizontalScrollPaneContent != null) {
            horizontalScrollPaneContent.invalidateHierarchy();
        }

        if (contentOrder.size == 0) {
            currentOfferIndex = 0;
            updateNavigationVisibility(0);
            return false;
        }

        currentOfferIndex = MathUtils.clamp(currentOfferIndex, 0, contentOrder.size - 1);
        selectOfferIndex(currentOfferIndex);
        return true;
    }

    public boolean hasOffers() {
        return contentOrder.size > 0;
    }

    /**
     * New pages are added to the end of the order. Their final position comes from
     * sortOffersByDuration, which runs after all pages are added during a refresh.
     */
    private void addOrUpdateOffer(String campaignId,
                                  HeroOfferPresenterData presenterData,
                                  SimpleOfferDescriptionData offerData) {
        if (campaignId == null || campaignId.isEmpty()) {
            return;
        }

        HeroOfferContent offerContent = contentByCampaignId.get(campaignId);
        if (offerContent == null) {
            offerContent = new HeroOfferContent();
            contentByCampaignId.put(campaignId, offerContent);
            contentOrder.add(offerContent);

            if (horizontalScrollPaneContent != null) {
                horizontalScrollPaneContent.add(offerContent).width(SCROLL_PANE_WIDTH).growY();
                horizontalScrollPaneContent.invalidateHierarchy();
            }

            // For the first page, selection is posted to the next frame through
            // Gdx.app.postRunnable instead of running right away.
            if (contentOrder.size == 1) {
                Gdx.app.postRunnable(() -> selectOfferIndex(currentOfferIndex));
            }
        }

        // The order of these calls matters. setData reads presenterData for the sale value, and it
        // resets the timer and then restores it from the campaign id, so both must be set before
        // the offer data.
        offerContent.setPopupPresenterData(presenterData);
        offerContent.setPopupCampaignId(campaignId);
        offerContent.setPopupOfferData(offerData);

        // Pages that are added or updated while the dialog is already visible animate right away,
        // because the show-complete hook will not run again.
        if (isShown()) {
            offerContent.animate(HeroPackRewardsContainer.REWARD_ANIMATION_START_DELAY);
        }

        updateNavigationVisibility(currentOfferIndex);
    }

    /**
     * Runs when showing completes. It clamps the index in case pages were removed in the meantime.
     */
    private void animateCurrentOfferRewards() {
        if (contentOrder.size == 0) {
            return;
        }

        int index = MathUtils.clamp(currentOfferIndex, 0, contentOrder.size - 1);
        HeroOfferContent offerContent = contentOrder.get(index);
        if (offerContent == null) {
            return;
        }

        offerContent.animate(HeroPackRewardsContainer.REWARD_ANIMATION_START_DELAY);
    }

    private void snapToCenteredOffer() {
        HeroOfferContent centeredOffer = getCenteredOffer();
        if (centeredOffer == null) {
            return;
        }

        int index = contentOrder.indexOf(centeredOffer, true);
        selectOfferIndex(index);
    }

    /**
     * Returns null when the pane is missing or the centered actor is not an offer page. Callers
     * then fall back to index 0 or do nothing.
     */
    private HeroOfferContent getCenteredOffer() {
        if (horizontalScrollPane == null) {
            return null;
        }

        Actor centeredActor = horizontalScrollPane.getCenteredActorByX();
        if (centeredActor instanceof HeroOfferContent) {
            return (HeroOfferContent) centeredActor;
        }
        return null;
    }

    /**
     * Every selection path ends here. The scroll offset is index * 1440. Rewards re-animate only
     * when the dialog is shown and the index actually changed, using the longer 0.35 delay.
     */
    private void selectOfferIndex(int index) {
        if (horizontalScrollPane == null || contentOrder.size == 0) {
            updateNavigationVisibility(0);
            return;
        }

        int oldIndex = currentOfferIndex;
        currentOfferIndex = MathUtils.clamp(index, 0, contentOrder.size - 1);
        horizontalScrollPane.setScrollX(currentOfferIndex * SCROLL_PANE_WIDTH);
        updateNavigationVisibility(currentOfferIndex);

        if (isShown() && oldIndex != currentOfferIndex) {
            HeroOfferContent selected = contentOrder.get(currentOfferIndex);
            if (selected != null) {
                selected.animate(HeroPackRewardsContainer.REWARD_ANIMATION_START_DELAY * HERO_SWITCH_ANIMATION_DELAY_MULTIPLIER);
            }
        }
    }

    private void selectPreviousOffer() {
        selectRelativeOffer(-1);
    }

    private void selectNextOffer() {
        selectRelativeOffer(1);
    }

    /**
     * Steps from the page currently centered on screen rather than from currentOfferIndex. If no
     * page is centered, it steps from index 0.
     */
    private void selectRelativeOffer(int delta) {
        if (contentOrder.size == 0) {
            return;
        }

        HeroOfferContent centeredOffer = getCenteredOffer();
        int centeredIndex = centeredOffer == null ? 0 : contentOrder.indexOf(centeredOffer, true);
        selectOfferIndex(centeredIndex + delta);
    }



    /**
     * One page: a looping spine background, a title, the rewards panel, a cost button tied to
     * PopupOfferPurchaseController, and a countdown timer for the campaign.
     */
    public static class HeroOfferContent extends Table implements IPopupOfferDataConsumer<HeroOfferPresenterData, SimpleOfferDescriptionData>, IDataContainer<SimpleOfferDescriptionData>, IAnimatable {

        /**
         * Fixed values passed to the purchase controller as the placement, placement type and
         * context of every transaction from this page.
         */
        private static final String DEFAULT_TRANSACTION_PLACEMENT = "iap";
        private static final String DEFAULT_TRANSACTION_PLACEMENT_TYPE = "hero";
        private static final String DEFAULT_TRANSACTION_CONTEXT = "main";

        /**
         * The controller calls onPurchaseSuccess after a purchase, and refreshCostButtonState to
         * update the button when its state may have changed.
         */
        private final PopupOfferPurchaseController purchaseController = new PopupOfferPurchaseController(
                DEFAULT_TRANSACTION_PLACEMENT,
                DEFAULT_TRANSACTION_PLACEMENT_TYPE,
                DEFAULT_TRANSACTION_CONTEXT,
                this::onPurchaseSuccess,
                this::refreshCostButtonState
        );

        private HeroPackRewardsContainer heroPackRewardsContainer;
        private HeroOfferPresenterData presenterData;
        private String campaignId;
        private JuicyCostButton costButton;
        private TimerWidget timerWidget;

        public HeroOfferContent() {
            Table content = constructContent();

            add(content).grow();
        }

        /**
         * The spine background is added as a free actor behind the cells. The rewards panel uses
         * spaceTop(600) to leave room for the hero art. The close overlay is added last so it
         * draws on top.
         */
        private Table constructContent() {
            costButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_40);
            costButton.setOnClick(this::startTransaction);
            costButton.setVisible(false);

            heroPackRewardsContainer = new HeroPackRewardsContainer();

            // The expiry callback is empty, so reaching zero does nothing here. The two colors are
            // the ones the timer widget is given.
            timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.STROKED_24,
                    () -> {
                    },
                    ColorLibrary.WHITE.getColor(),
                    Color.valueOf("#e93022"));
            timerWidget.setTimeLeftLabel(I18NKeys.TIME_REMAINING.getKey());

            Table backgroundSpineLayer = constructBackgroundSpineSegment();
            Table closeButtonOverlay = constructCloseButtonOverlay();

            ILabel dialogTitleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.HERO_PACK.getKey());
            dialogTitleLabel.setDynamic(true);
            dialogTitleLabel.setFitMode(DynamicLabelController.FitMode.BOTH);
            dialogTitleLabel.setAlignment(Align.center);

            Table titleSegment = new Table();
            titleSegment.setBackground(Resources.getDrawable("ui-offer-hero-header-panel-blue"));
            // The negative bottom pad lets the title label extend below the header panel.
            titleSegment.add(dialogTitleLabel).size(384, 92).padLeft(120).padRight(120).padBottom(-20);

            Table content = new Table();
            content.addActor(backgroundSpineLayer);
            content.add(titleSegment).height(175);
            content.row();
            content.add(heroPackRewardsContainer).size(1180, 570).spaceTop(600);
            content.row();
            content.add(costButton).size(522, 236).spaceTop(50);
            content.row();
            content.add(timerWidget).space(53);
            content.addActor(closeButtonOverlay);
            return content;
        }

        /**
         * The skeleton is built from the "offer-hero" asset and plays "animation" in a loop at
         * scale 1.
         */
        private Table constructBackgroundSpineSegment() {
            SpineActor heroSpine = new SpineActor();
            heroSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            heroSpine.setFromAssetRepository("offer-hero");
            heroSpine.addAnimation("animation", true);
            heroSpine.setSpineScale(1f, 0f, 0f);

            Table heroBackgroundContainer = new Table();
            heroBackgroundContainer.setFillParent(true);
            heroBackgroundContainer.add(heroSpine);
            return heroBackgroundContainer;
        }

        /**
         * Closes the whole dialog through DialogManager, not just this page.
         */
        private Table constructCloseButtonOverlay() {
            IconOffsetButton closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
            closeButton.setOnClick(() -> DialogManager.get(HeroOfferDialog.class).hide());

            Table closeButtonContainer = new Table();
            closeButtonContainer.setFillParent(true);
            closeButtonContainer.add(closeButton).expand().top().right().pad(30f, 0, 0, 100f);
            return closeButtonContainer;
        }

        /**
         * Resets first, then fills the rewards and the value badge, which needs presenterData to
         * be set already, and starts the timer. A missing cost, SKU or reward payload logs an
         * error and leaves the button hidden and disabled. The button is shown after the SKU
         * check, but hidden again if the payload is missing.
         */
        @Override
        public void setData(SimpleOfferDescriptionData data) {
            setEmpty();

            if (data == null) {
                return;
            }

            heroPackRewardsContainer.setData(data);
            if (presenterData != null) {
                heroPackRewardsContainer.setValueMultiplier(presenterData.getSaleValue());
            }
            refreshTimerState();

            Cost<ICurrency> cost = data.getCost();
            if (cost == null) {
                log.error("Hero offer has no cost");
                costButton.disable();
                costButton.setVisible(false);
                return;
            }

            String sku = cost.getSku();
            if (sku == null || sku.isEmpty()) {
                log.error("Hero offer has no sku");
                costButton.setVisible(false);
                costButton.disable();
                return;
            }
            costButton.setCost(cost);
            costButton.setVisible(true);

            RewardPayload rewardPayload = data.getRewardPayload();
            if (rewardPayload == null) {
                log.error("Hero offer has no reward payload");
                costButton.disable();
                costButton.setVisible(false);
                return;
            }

            // The button state is applied only after binding, so the controller decides whether
            // the button is enabled.
            purchaseController.bindOfferData(cost, rewardPayload, data.getId(), sku, costButton);
            refreshCostButtonState();
        }

        /**
         * Clears the controller binding so taps made after a reset cannot buy a previous offer.
         * The null checks allow calls before construction is finished.
         */
        @Override
        public void setEmpty() {
            purchaseController.clearBoundOfferData();
            if (heroPackRewardsContainer != null) {
                heroPackRewardsContainer.setEmpty();
            }
            if (costButton != null) {
                costButton.disable();
                costButton.setVisible(false);
            }
            hideTimer();
        }

        @Override
        public void setPopupPresenterData(HeroOfferPresenterData data) {
            presenterData = data;
        }

        /**
         * The timer is hidden first, then restarted only for a non-empty id.
         */
        @Override
        public void setPopupCampaignId(String campaignId) {
            this.campaignId = campaignId;
            hideTimer();
            if (campaignId == null || campaignId.isEmpty()) {
                return;
            }
            refreshTimerState();
        }

        @Override
        public void setPopupOfferData(SimpleOfferDescriptionData data) {
            setData(data);
        }

        /**
         * Taps are ignored while the controller reports that a purchase cannot start, for example
         * when no offer is bound.
         */
        private void startTransaction() {
            if (!purchaseController.canStartPurchase()) {
                return;
            }

            purchaseController.startPurchase();
        }

        private void onPurchaseSuccess() {
            DialogManager.get(HeroOfferDialog.class).hide();
        }

        /**
         * Only a visible button gets the controller's state. Hidden buttons stay disabled from
         * setEmpty or the failure paths in setData.
         */
        private void refreshCostButtonState() {
            if (costButton != null && costButton.isVisible()) {
                purchaseController.applyButtonState(costButton);
            }
        }

        /**
         * Counts down to the campaign's end time. A non-positive result is treated as no end, and
         * the timer is hidden.
         */
        private void refreshTimerState() {
            if (campaignId == null || campaignId.isEmpty()) {
                hideTimer();
                return;
            }

            long endTimestamp = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
            if (endTimestamp <= 0L) {
                hideTimer();
                return;
            }

            timerWidget.setUntilTimestampMode(endTimestamp);
            timerWidget.resume();
            timerWidget.setVisible(true);
        }

        private void hideTimer() {
            if (timerWidget != null) {
                timerWidget.stop();
                timerWidget.setVisible(false);
            }
        }

        /**
         * Only the rewards panel animates. The delay is passed on unchanged.
         */
        @Override
        public void animate(float delay) {
            if (heroPackRewardsContainer != null) {
                heroPackRewardsContainer.animate(delay);
            }
        }
    }

    /**
     * Rewards panel. Decorations are added as a free actor behind everything, the rewards sit in a
     * rounded inner cell, the border is brought in front of both, and the value badge is added
     * last so it draws over the border.
     */
    public static class HeroPackRewardsContainer extends BorderedTable implements IDataContainer<SimpleOfferDescriptionData>, IAnimatable {

        /**
         * Delay used by the dialog when showing or updating a page. Page switches multiply it by
         * 3.5.
         */
        public static final float REWARD_ANIMATION_START_DELAY = 0.1f;
        private static final float REWARD_ANIMATION_DURATION = 0.1f;
        private static final float REWARD_ANIMATION_SCALE_MAGNITUDE = 0.45f;
        /**
         * Rewards are staggered: reward i starts at delay + i * 0.05, so the third reward with
         * delay 0.1 starts at 0.2.
         */
        private static final float REWARD_ANIMATION_DELAY_STEP = 0.05f;
        /**
         * Every reward widget gets a fixed 245 by 252 cell with 18 spacing, centered in the row.
         */
        private final WidgetsContainer<ARewardWidget> rewardsContainer = WidgetsContainer.makeHorizontal();
        private ILabel valueMulLabel;

        public HeroPackRewardsContainer() {
            rewardsContainer.defaults().size(245, 252).space(18);
            rewardsContainer.align(Align.center);

            Table decorationLayer = constructDecorationLayer();
            Table badgeLayer = constructBadgeLayer();

            Table actualBackground = new Table();
            actualBackground.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000020")));

            actualBackground.add(rewardsContainer).pad(20, 25, 20, 25);
            // A pressed scale of 1 keeps the panel from shrinking when it is pressed.
            this.setPressedScale(1f);
            this.setBackground(Squircle.SQUIRCLE_60_100.getDrawable(Color.valueOf("#ffebda")));
            this.setBorderDrawable(Resources.getDrawable("ui-offer-trio-bg-stroke"));
            this.addActor(decorationLayer);
            this.add(actualBackground);
            this.bringBorderFront();
            this.addActor(badgeLayer);
        }

        /**
         * Stacks the multiplier text above the localized value label. The negative top and right
         * pads push the badge past the panel's top-right corner.
         */
        private Table constructBadgeLayer() {
            valueMulLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#8ceb2f"));
            ILabel valueLabel = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());
            Table badge = new Table();
            badge.setBackground(Resources.getDrawable("ui-hero-pack-badge"));
            badge.add(valueMulLabel);
            badge.row();
            badge.add(valueLabel).padBottom(10f);

            Table container = new Table();
            container.setFillParent(true);
            container.add(badge).expand().top().right().padTop(-90f).padRight(-80f);
            return container;
        }

        /**
         * Blue bands at the top and bottom, corner images, and two patterns placed at absolute
         * positions. The patterns are added as actors, not cells, so table layout does not move
         * them.
         */
        private Table constructDecorationLayer() {
            Image topImage = new Image(Squircle.SQUIRCLE_70_TOP.getDrawable(Color.valueOf("#2db3f2")));
            Image topRightImage = new Image(Resources.getDrawable("ui-offer-hero-bg-color-top"));
            Image bottomImage = new Image(Squircle.SQUIRCLE_100_BOTTOM.getDrawable(Color.valueOf("#2db3f2")));
            Image bottomLeftImage = new Image(Resources.getDrawable("ui-offer-hero-bg-color-bottom-2"));
            Image topLeftPattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#e1c1ad")));
            Image bottomRightPattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#e1c1ad")));

            topLeftPattern.setSize(51, 60);
            bottomRightPattern.setSize(33, 55);
            topLeftPattern.setPosition(30, 410);
            bottomRightPattern.setPosition(1000, 100);

            Table decorationsContainer = new Table();
            decorationsContainer.setFillParent(true);
            decorationsContainer.add(topImage).height(90).growX();
            decorationsContainer.row();
            decorationsContainer.add(topRightImage).expand().top().right().size(125, 40).padRight(70);
            decorationsContainer.row();
            decorationsContainer.add(bottomLeftImage).expand().bottom().left().size(210, 125);
            decorationsContainer.row();
            decorationsContainer.add(bottomImage).growX().height(90);
            decorationsContainer.addActor(topLeftPattern);
            decorationsContainer.addActor(bottomRightPattern);
            return decorationsContainer;
        }

        /**
         * Receives the presenter's sale value. setData does not set it, and setEmpty clears it, so
         * it must be called after setData.
         */
        public void setValueMultiplier(String val) {
            valueMulLabel.setText(val);
        }

        /**
         * Running actions are cleared before each bounce restarts, so quick page switches do not
         * stack animations on the same widget.
         */
        @Override
        public void animate(float delay) {
            for (int i = 0; i < rewardsContainer.getWidgets().size; i++) {
                ARewardWidget reward = rewardsContainer.getWidgets().get(i);
                reward.clearActions();
                MiscUtils.boinkActor(
                        reward,
                        REWARD_ANIMATION_SCALE_MAGNITUDE,
                        delay + i * REWARD_ANIMATION_DELAY_STEP,
                        REWARD_ANIMATION_DURATION,
                        false
                );
            }
        }

        /**
         * setEmpty frees the previous widgets first, then one widget is obtained for each reward
         * in payload order. A missing payload logs an error and leaves the panel empty.
         */
        @Override
        public void setData(SimpleOfferDescriptionData data) {
            setEmpty();

            if (data == null) {
                return;
            }

            RewardPayload rewardPayload = data.getRewardPayload();
            if (rewardPayload == null) {
                log.error("Hero offer has no reward payload");
                return;
            }

            for (ARewardPayload rewardData : rewardPayload.getRewards()) {
                ARewardWidget widget = ARewardWidget.obtain(rewardData);
                rewardsContainer.add(widget);
            }
        }

        /**
         * Frees the reward widgets from the container and clears the multiplier text.
         */
        @Override
        public void setEmpty() {
            rewardsContainer.freeChildren();
            valueMulLabel.setText("");
        }
    }
}
