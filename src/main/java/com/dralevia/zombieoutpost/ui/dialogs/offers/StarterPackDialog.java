/*
 * Presents the two starter packs, "starterpack1" as basic and "starterpack2" as advanced, as
 * side-by-side segments, each with its own cost button. show checks whether each offer is active
 * in player data: both active shows both segments, only the advanced one active shows that segment
 * widened, and any other case shows nothing. shouldPopup applies the same rule without showing the
 * dialog. While the dialog is open, act refreshes a countdown built from the time starterpack1 was
 * first shown plus its duration, and hides the dialog when the countdown reaches zero. A press on
 * either button sets the transaction placement, fires a "click" analytics event, sets the reward's
 * source actor and starts that pack's transaction.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.AJuicyDialog;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;

public class StarterPackDialog extends AJuicyDialog {

    private StarterPackSegment basicSegment;
    /**
     * Keeping the cells lets the single and double views remove and restore the basic segment
     * without rebuilding the table.
     */
    private Cell<StarterPackSegment> basicSegmentCell;

    private StarterPackSegment advancedSegment;
    private Cell<StarterPackSegment> advancedSegmentCell;

    private ILabel timerLabel;
    /**
     * Length of the offer in hours. It is read from starterpack1's XML and converted to
     * milliseconds in act.
     */
    private int offerDuration;

    public StarterPackDialog() {
        super();

        dialog.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#262525")));
        // Brings the dark border in front so the content does not cover it.
        dialog.bringBorderFront();
    }

    @Override
    protected void constructContent(Table content) {
        ILabel titleLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.GET_A_FRESH_START_ON_SURVIVAL.getKey());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        ILabel subTitleLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"), I18NKeys.FOR_A_LIMITED_TIME.getKey());
        subTitleLabel.setAlignment(Align.center);
        subTitleLabel.setWrap(true);
        Table textTable = new Table();
        textTable.defaults().growX();
        textTable.add(titleLabel);
        textTable.row();
        textTable.add(subTitleLabel);

        final BaseShopPage baseShopPage = PageManager.get(BaseShopPage.class);
        final AShopWidget basePackItem = baseShopPage.getItemById("starterpack1");
        final ShopOffersData.ShopItemData basePackShopItemData = basePackItem.getItemData();

        // Only the basic pack's duration is read, and the countdown uses it in both views.
        offerDuration = basePackShopItemData.getItemXml().getIntAttribute("duration");

        final AShopWidget advancedPackItem = baseShopPage.getItemById("starterpack2");
        final ShopOffersData.ShopItemData advancedPackShopItemData = advancedPackItem.getItemData();

        basicSegment = new StarterPackSegment(basePackShopItemData, I18NKeys.BASIC.getKey());
        advancedSegment = new StarterPackSegment(advancedPackShopItemData, I18NKeys.ADVANCED.getKey());

        // Sets placement, sends analytics, sets the fly-out source to this button, starts the
        // basic pack's transaction, then hides the dialog.
        basicSegment.getCostButton().setOnClick(()->{
            API.get(TransactionManager.class).setPlacement("main_game");
            //analytics that its clicked
            fireAnalytics("click");

            basePackItem.getItemData().getPayload().setSourceActor(basicSegment.getCostButton());

            basePackItem.startTransaction();
            hide();
        });

        // Same steps as the basic button, applied to the advanced pack.
        advancedSegment.getCostButton().setOnClick(() -> {

            API.get(TransactionManager.class).setPlacement("main_game");

            //analytics that its clicked
            fireAnalytics("click");

            advancedPackItem.getItemData().getPayload().setSourceActor(advancedSegment.getCostButton());

            advancedPackItem.startTransaction();
            hide();
        });

        Table segmentsTable = new Table();
        segmentsTable.defaults().space(30);

        // add returns the cell, which is stored so the actor and width can be changed later.
        basicSegmentCell = segmentsTable.add(basicSegment);
        advancedSegmentCell = segmentsTable.add(advancedSegment);


        content.defaults().space(60);
        content.add(textTable).growX().padTop(10);
        content.row();
        // expand().bottom() pins the segments to the bottom of the content area under the text.
        content.add(segmentsTable).expand().bottom().pad(20);
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#beb2a9")));

        timerLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor());
        timerLabel.setAlignment(Align.center);
        timerLabel.setEllipsis(true);

        Image timer = new Image(Resources.getDrawable("ui/ui-time-icon"));

        Table timerImageContainer = new Table();
        // With fill-parent the icon container overlays the whole timer pill, and padLeft(-10)
        // pushes the icon 10 units past its left edge.
        timerImageContainer.setFillParent(true);
        timerImageContainer.add(timer).expand().left().padLeft(-10).size(70);

        Table timerLabelBackground = new Table();
        timerLabelBackground.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#5c5148")));
        timerLabelBackground.add(timerLabel);
        timerLabelBackground.addActor(timerImageContainer);

        Table topContainer = new Table();
        topContainer.setFillParent(true);
        // Places the timer pill 150 units below the top of the title segment, over the base layer.
        topContainer.add(timerLabelBackground).padTop(150).width(365);

        Image baseLayer = new Image(Squircle.SQUIRCLE_25_BTM.getDrawable(Color.valueOf("#beb2a9")));

        Table baseLayerTable = new Table();
        baseLayerTable.setFillParent(true);

        // The negative bottom pad lets the base layer extend 40 units below the title segment.
        baseLayerTable.add(baseLayer).expand().bottom().width(655).padBottom(-40);
        baseLayerTable.addActor(topContainer);

        // The base title is built first and the layer table is added afterwards, so the layer is
        // drawn over the title content.
        super.constructTitleSegment(titleSegment);

        titleSegment.addActor(baseLayerTable);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#f4e7de"));
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_36;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_STARTER_PACK.getKey();
    }

    /**
     * Runs every frame. Example: with a duration of 24 and a start time t, the offer ends at t +
     * 86,400,000 ms. If 90,500 ms remain, timeLeftSeconds is 90, which is passed to formatSeconds.
     * If no start time is stored, the label is left unchanged and the dialog stays open.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        final PlatformUtils platformUtils = API.get(PlatformUtils.class);
        final long currentTime = platformUtils.Misc().currentTimeMillis();

        final SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        if(playerData.offersShowTimes.containsKey("starterpack1")) {
            long offerStartTime = playerData.offersShowTimes.get("starterpack1");
            // Casting to long before multiplying keeps large durations from overflowing int. For
            // example, 600 hours is 2,160,000,000 ms, which exceeds the int range.
            long offerEndTime = offerStartTime + (long) offerDuration * 60 * 60 * 1000;

            long timeLeft = offerEndTime - currentTime;

            int timeLeftSeconds = (int) (timeLeft / 1000);

            final CharSequence timeLeftString = MiscUtils.formatSeconds(timeLeftSeconds);
            timerLabel.setText(timeLeftString);

            // Zero or negative seconds are still formatted into the label before the dialog hides
            // itself.
            if(timeLeftSeconds <= 0) {
                hide();
            }

        }
    }

    /**
     * Truth table: both offers active gives the double view, and only the advanced offer active
     * gives the single view. The basic offer active alone, or neither offer active, gives no view,
     * super.show is not called and no analytics event fires.
     */
    @Override
    public void show() {
        final SaveData saveData = API.get(SaveData.class);
        final ShopOffersData shopOffersData = GameData.get().getShopOffersData();
        final PlayerData playerData = saveData.get();

        final ShopOffersData.OfferItemData offerItemData1 = shopOffersData.getOfferMap().get("starterpack1");
        final ShopOffersData.OfferItemData offerItemData2 = shopOffersData.getOfferMap().get("starterpack2");

        final boolean started1 = playerData.isOfferActive(offerItemData1);
        final boolean started2 = playerData.isOfferActive(offerItemData2);

        boolean showSingle = false;
        boolean showDouble = false;

        if(started1 && started2) {
            showDouble = true;
        }

        if(!started1 && started2) {
            showSingle = true;
        }

        if(showDouble) {
            setDoubleOfferView();
            super.show();
            //analytics that it was shown
            fireAnalytics("show");

        }

        if(showSingle) {
            setSingleOfferView();
            super.show();
            //analytics that it was shown
            fireAnalytics("show");
        }
    }

    public void setSingleOfferView() {
        // Empties the basic cell and widens the advanced cell to 742. The larger side padding
        // centres the single segment.
        basicSegmentCell.setActor(null);
        advancedSegmentCell.width(742f);

        content.pad(30, 122, 35, 122);
    }

    public void setDoubleOfferView() {
        // Puts the basic segment back in its cell and narrows the side padding to fit two
        // segments.
        basicSegmentCell.setActor(basicSegment);

        content.pad(30, 20, 35, 20);
    }

    /**
     * Uses the same conditions as show, so it is true exactly when show would display the dialog.
     */
    public boolean shouldPopup() {
        final SaveData saveData = API.get(SaveData.class);
        final ShopOffersData shopOffersData = GameData.get().getShopOffersData();
        final PlayerData playerData = saveData.get();

        final ShopOffersData.OfferItemData offerItemData1 = shopOffersData.getOfferMap().get("starterpack1");
        final ShopOffersData.OfferItemData offerItemData2 = shopOffersData.getOfferMap().get("starterpack2");

        final boolean started1 = playerData.isOfferActive(offerItemData1);
        final boolean started2 = playerData.isOfferActive(offerItemData2);

        if(started1 && started2) {
            return true;
        }

        if(!started1 && started2) {
            return true;
        }

        return false;
    }

    /**
     * Builds a pooled AnalyticsShopOfferEvent from EventModule. The offer id and SKU are both the
     * fixed string "starter-pack". The SKU group always comes from the basic pack's cost SKU,
     * whichever button was pressed. The placement type is "LTE" when saveData.inLTE() is true and
     * "main" otherwise.
     */
    private void fireAnalytics(String status) {
        final SaveData saveData = API.get(SaveData.class);
        final BaseShopPage baseShopPage = PageManager.get(BaseShopPage.class);
        final AShopWidget basePackItem = baseShopPage.getItemById("starterpack1");
        final ShopOffersData.ShopItemData basePackShopItemData = basePackItem.getItemData();

        final AnalyticsShopOfferEvent event = API.get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
        event.setOfferId("starter-pack");
        event.setSku("starter-pack");
        event.setSkuGroup(ShopManager.getSkuGroup(basePackShopItemData.getCost().getSku()));
        event.setStatus(status);
        event.setPlacement("main_game");

        event.setPlacementType(saveData.inLTE() ? "LTE" : "main");

        API.get(EventModule.class).fireEvent(event);
    }
}
