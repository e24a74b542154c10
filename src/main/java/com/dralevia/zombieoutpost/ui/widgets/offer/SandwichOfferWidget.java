/*
 * Draws one step of a sandwich offer: a reward icon with a count, a bottom row that changes
 * between a locked cost button, a claim button and a "claimed" mark, and connector pieces with
 * optional point badges on chosen sides. A claim through either button, or an ad or purchase event
 * whose SKU matches the cost, calls grantReward. grantReward tags the payload with the step's
 * type, hands it to TransactionManager, turns the step to its claimed look, fires a claim event
 * and tells SandwichOfferSystem. Position-based methods read the widget's current size, so they
 * need it laid out first.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SandwichOfferGameData;
import com.dralevia.zombieoutpost.events.SandwichOfferEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SandwichOfferSystem;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ChestInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.ChooseOneRewardDialog;

public class SandwichOfferWidget extends Table implements EventListener {

    /**
     * Distance outside the widget's edge at which connector nodes are centred.
     */
    private static final float CORRECTION = 21f;
    private static final int BORDER_WIDTH= 14;

    private static final int CONNECTION_SIZE_W = 70;
    private static final int CONNECTION_SIZE_H = 130;

    /**
     * Every node, kept so that all of them can be turned green together.
     */
    private final Array<ConnectorNode> nodes;
    /**
     * Nodes keyed by the align they were added with, so point badges can find them. Adding the
     * same align twice replaces the map entry, but the list keeps both.
     */
    private final IntMap<ConnectorNode> alignNodeMap;

    private ILabel countLabel;
    /**
     * Position of this step in SandwichOfferSystem's current rotation.
     */
    private int index;

    private Image icon;

    private final PressableTable rewardContainer;

    private final Table claimedBottomView;
    private final TextOffsetButton claimButton;
    private final CostOffsetButton costButton;
    private Table lockButtonLayer;

    /**
     * Holds the cost button, the claim button or the claimed view, depending on which view method
     * ran last.
     */
    private final Cell<Table> bottomCell;
    private final Cell<Table> pointCell;

    private RewardPayload rewardPayload;

    private IconButton infoButton;

    public SandwichOfferWidget(int index) {
        // Registers at construction, so ad and purchase events reach this widget from then on.
        API.get(EventModule.class).registerEventListener(this);
        this.index = index;

        nodes = new Array<>();
        alignNodeMap = new IntMap<>();

        rewardContainer = constructRewardContainer();



        claimedBottomView = initClaimedBottomView();

        claimButton = new TextOffsetButton(OffsetButton.Style.HIDDEN_STASH, GameFont.BOLD_28, I18NKeys.CLAIM_CAMEL.getKey());
        claimButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        claimButton.setDisabledLabelColor(Color.valueOf("#5e8b4a"));
        claimButton.getLabelCell().pad(10);

        costButton = new CostOffsetButton(OffsetButton.Style.HIDDEN_STASH, GameFont.BOLD_28);
        costButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        costButton.setDisabledLabelColor(Color.valueOf("#5e8b4a"));
        costButton.getCurrencyCountCell().pad(10);

        costButton.setOnClick(this::claim);
        claimButton.setOnClick(this::claim);


        // Padding order is top, left, bottom, right.
        pad(31, 42, 28, 42);

        add(rewardContainer).grow();

        row();

        Table bottomContainer = new Table();

        NodePointWidget emptyPointWidget = new NodePointWidget(1, false);

        pointCell = bottomContainer.add();

        // Defaults are set after pointCell is created, so only bottomCell gets the 25-unit
        // spacing.
        bottomContainer.defaults().space(25f);
        bottomCell = bottomContainer.add().growX();

        // Bottom row of fixed height 121, placed 15 units below the reward.
        add(bottomContainer).growX().spaceTop(15f).height(121);
    }

    /**
     * Without a reward payload, which is the case after initAsLast alone, a click on either button
     * runs the reward container's own click action instead.
     */
    private void claim() {
        if(rewardPayload == null) {
            rewardContainer.getOnClick().run();
            return;
        }

        ASaveData saveData = API.get(ASaveData.class);
        // Passes the cost to the save data with the "sandwich_offer" origin, and gives grantReward
        // as the callback.
        saveData.performTransaction(costButton.getCost(), "sandwich_offer", this::grantReward);
    }

    private void grantReward() {
        rewardPayload.setSourceActor(icon);
        rewardPayload.setOrigin("sandwich_offer");

        // The origin type comes from this step's type in the current rotation. A type outside the
        // three cases leaves it unchanged.
        SandwichOfferGameData.Type type = API.get(SandwichOfferSystem.class).getCurrentRotationSteps().get(index).getType();

        switch (type) {
            case AD -> rewardPayload.setOriginType("rv");
            case FREE -> rewardPayload.setOriginType("reward");
            case INAPP -> rewardPayload.setOriginType("iap");
        }

        API.get(TransactionManager.class).grantReward(rewardPayload, ()->{});

        // The view turns claimed first, then the claim event fires, then the system records the
        // claim for this index.
        setClaimedView();

        SandwichOfferEvent.fireRewardClaim(index);
        API.get(SandwichOfferSystem.class).claim(index);
    }


    /**
     * Only acts when the cost has a SKU and the ad placement equals that SKU.
     */
    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        if(costButton.getCost().getSku() == null) {
            return;
        }

        if(event.getPlacement().equals(costButton.getCost().getSku())){
            grantReward();
        }
    }

    /**
     * Only acts when the cost has a SKU and the granted purchase SKU equals it.
     */
    @EventHandler
    public void onPurchaseTokenGrantedEvent(PurchaseTokenGrantedEvent event) {
        if(costButton.getCost().getSku() == null) {
            return;
        }

        if(event.getSku().equals(costButton.getCost().getSku())){
            grantReward();
        }
    }


    /**
     * Uses the current size, so it needs the widget sized first. Left and right get a horizontal
     * piece and the other aligns a vertical one. The piece is centred on the point from
     * getXForAlign and getYForAlign.
     */
    public void addNode(int align){
        float x = getXForAlign(align);
        float y = getYForAlign(align);

        ConnectorNode connectorNode;

        if(Align.isLeft(align) || Align.isRight(align)) connectorNode = ConnectorNode.HORIZONTAL(); // Horizontal line
        else connectorNode = ConnectorNode.VERTICAL(); // Vertical line

        alignNodeMap.put(align, connectorNode);
        nodes.add(connectorNode);

        addActor(connectorNode);

        connectorNode.setPosition(x, y, Align.center );
    }

    /**
     * For width 400: right gives 421, left gives -21, and top or bottom gives 200.
     */
    private float getXForAlign(int align){
        if (Align.isLeft(align) || Align.isRight(align)) {
            if( Align.isRight(align) ) return getWidth() + CORRECTION;
            else return -21f;
        }
        else return getWidth() * 0.5f;
    }

    /**
     * For height 600: left or right gives 300, top gives 621, and bottom gives -21.
     */
    private float getYForAlign(int align){
        if (Align.isLeft(align) || Align.isRight(align)){
            return getHeight() * 0.5f;
        } else if (Align.isTop(align)) {
            return getHeight() + CORRECTION;
        } else{
            return -CORRECTION;
        }
    }

    /**
     * Needs addNode to have run for this side first, because the connector is read from
     * alignNodeMap.
     */
    public void addPointIconWidgetHorizontal(int pointValue, int side){
        NodePointWidget pointIconWidget = new NodePointWidget(pointValue);
        ConnectorNode connector = alignNodeMap.get(side);

        connector.addActor(pointIconWidget);

        // Sends this widget to the end of its parent's children, so badges that stick out draw
        // above neighbouring widgets.
        setZIndex(Integer.MAX_VALUE);

        float y = connector.getHeight() * 0.5f;

        // Centres the badge on the connector's vertical middle. Left puts it at the connector's
        // left end and right at its right end; any other side keeps x at 0.
        pointIconWidget.setY(y, Align.center );

        if (side == Align.left){
            pointIconWidget.setX(0, Align.center );
        } else if (side == Align.right){
            float x = connector.getWidth();
            pointIconWidget.setX(x, Align.center );
        }
    }

    public void addPointIconWidgetVertical(int pointValue, int side){
        NodePointWidget pointIconWidget = new NodePointWidget(pointValue);
        ConnectorNode connector = alignNodeMap.get(side);

        connector.addActor(pointIconWidget);

        // Centres the badge on the connector's top edge for both top and bottom. The two branches
        // place it the same way, at the horizontal middle.
        float y = connector.getHeight();

        pointIconWidget.setY(y, Align.center );

        if (side == Align.top){
            float x = connector.getWidth() * 0.5f;
            pointIconWidget.setX(x, Align.center );
        } else if (side == Align.bottom){
            float x = connector.getWidth() * 0.5f;
            pointIconWidget.setX(x, Align.center );
        }
    }

    public void addPointIconToButton(int pointValue) {
        NodePointWidget pointWidget = new NodePointWidget(pointValue, false);
        // Replaces whatever badge pointCell held, putting the stacked badge to the left of the
        // bottom row.
        pointCell.setActor(pointWidget);
    }

    public void addImageWithAlign(int align, Image image, int shiftX, int shiftY){
        float x = getXForAlign(align);
        float y = getYForAlign(align);

        addActor(image);
        // Places the image relative to the same anchor as addNode. With width 400, align right and
        // shiftX 10, the image is centred at x 431.
        image.setPosition(x + shiftX, y + shiftY, Align.center );
    }

    /**
     * Also sets the icon and countLabel fields as a side effect, which later methods rely on.
     */
    private PressableTable constructRewardContainer() {
        PressableTable rewardContainer = new PressableTable();

        icon = new Image();
        icon.setScaling(Scaling.fit);
        countLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        rewardContainer.add(icon).size(200);
        rewardContainer.add(countLabel);

        rewardContainer.setPressedScale(1);

        return rewardContainer;
    }

    public void setReward(RewardPayload rewardPayload) {
        this.rewardPayload = rewardPayload;

        // Only the first reward of the payload is shown.
        ARewardPayload rewards = rewardPayload.getRewards().first();

        // A count of 5 reads "x5".
        countLabel.setText("x" + rewards.getCount());
        Drawable borderedDrawable = UIUtils.getBorderedDrawable(rewards);
        icon.setDrawable(borderedDrawable);

        // A chest opens its info dialog when tapped. Any other reward has its click cleared.
        if(rewards instanceof ChestPayload) {
            rewardContainer.setOnClick(() -> {
                ChestPayload chestPayload = (ChestPayload) rewards;
                DialogManager.show(ChestInfoDialog.class).setData(chestPayload);
            });
        } else {
            rewardContainer.setOnClick(null);
            rewardContainer.setPressedScale(1f);
        }

        // Undoes what initAsLast set: removes the info button, shows the count again and returns
        // the icon to size 200.
        if(infoButton != null) infoButton.remove();
        countLabel.setVisible(true);
        rewardContainer.getCell(icon).size(200);
    }

    /**
     * Does not store the payload in rewardPayload. If none was set before, claim runs the click
     * set here, which fills ChooseOneRewardDialog with the payload and shows it.
     */
    public void initAsLast(RewardPayload payload) {
        icon.setDrawable(Resources.getDrawable("ui/icons/ui-gear-plus-icon"));

        // The plus icon uses a smaller fixed cell, and pressing it scales it to 0.9.
        rewardContainer.getCell(icon).size(89, 94);

        rewardContainer.setPressedScale(.9f);
        rewardContainer.setOnClick(new Runnable() {
            @Override
            public void run() {
                DialogManager.get(ChooseOneRewardDialog.class).setRewards(payload);

                DialogManager.show(ChooseOneRewardDialog.class);
            }
        });

        countLabel.setVisible(false);
    }

    private Table initClaimedBottomView() {
        Table claimedBottomView = new Table();
        Image checkmark = new Image(Resources.getDrawable("ui/ui-daily-bonus-mark"), Scaling.fit);
        ILabel claimedLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#5e8b4a"), I18NKeys.CLAIMED.getKey());
        claimedBottomView.add(checkmark).size(126, 95);
        claimedBottomView.add(claimedLabel);
        return claimedBottomView;
    }

    /**
     * Built once. The lock image sits at the left and overhangs by 15. Its disable of the cost
     * button is repeated by setNotClaimedView.
     */
    private void initLockedLayer() {
        lockButtonLayer = new Table();
        lockButtonLayer.setFillParent(true);
        Image lockImage = new Image(Resources.getDrawable("ui/ui-lock"), Scaling.fit);

        lockButtonLayer.add(lockImage).expand()
                .left()
                .padLeft(-15f)
                .size(86, 118)
                .padBottom(10)
        ;

        costButton.disable();
    }

    /**
     * Green slot, reward shown at half alpha with no background, connectors green, and the bottom
     * row showing the checkmark view.
     */
    public void setClaimedView() {
        setBackground(Resources.getDrawable("ui/icons/ui-sandwich-green-slot"));
        rewardContainer.setBackground((Drawable) null);
        rewardContainer.getColor().a = .5f;

        if(lockButtonLayer != null) lockButtonLayer.remove();

        setNodesClaimed();

        bottomCell.setActor(claimedBottomView);
    }

    /**
     * A free cost puts the claim button in the bottom row; otherwise bottomCell keeps its current
     * actor. The cost button is enabled only when a reward payload is set.
     */
    public void setCurrentClaimView() {
        setBackground(Resources.getDrawable("ui/icons/ui-sandwich-green-slot"));
        rewardContainer.setBackground(Resources.getDrawable("ui/icons/ui-sandwich-reward-slot"));
        rewardContainer.getColor().a = 1;
        if(lockButtonLayer != null) lockButtonLayer.remove();
        if(costButton.getCost().isFree()) {
            bottomCell.setActor(claimButton);
        }
        costButton.enable();
        if(rewardPayload == null) costButton.disable();
        setNodesClaimed();
    }

    /**
     * Grey slot, the cost button in the bottom row, disabled, with the lock layer made on first
     * use and attached to it.
     */
    public void setNotClaimedView() {
        setBackground(Resources.getDrawable("ui/icons/ui-sandwich-slot"));
        rewardContainer.setBackground(Resources.getDrawable("ui/icons/ui-sandwich-reward-slot"));
        rewardContainer.getColor().a = 1;

        bottomCell.setActor(costButton);

        if(lockButtonLayer == null) {
            initLockedLayer();
        }
        costButton.disable();

        // The layer fills its parent, so it covers the disabled cost button.
        costButton.addActor(lockButtonLayer);
    }

    /**
     * Turns every added connector green, including any added twice for the same align.
     */
    private void setNodesClaimed() {
        for(ConnectorNode node: nodes) {
            node.setClaimed();
        }
    }

    public void initInfoButton() {
        infoButton = new IconButton(Resources.getDrawable("ui/ui-offer-info-icon"));

        Table infoCellTable = new Table();
        infoCellTable.setFillParent(true);
        infoCellTable.add(infoButton).expand().top().right().size(90);
        addActor(infoCellTable);

        infoButton.setOnClick(() -> {
            Localization localization = API.get(Localization.class);
            String info = localization.getTranslatedKey(I18NKeys.SANDWICH_SELECTABLE_INFO.getKey()).toString();
            ToastSystem.getInstance().showToast(infoButton, info, 700, GameFont.BOLD_28);
        });
    }

    public void setCost(Cost cost) {
        costButton.setCost(cost);
    }


    /**
     * A connector image sized by its factory. The vertical flag picks the green or plain drawable
     * when the claimed state changes.
     */
    private static class ConnectorNode extends Table {
        private boolean vertical = false;
        private final Image image;

        private ConnectorNode() {
            this.image = new Image();
            add(image).grow();
        }

        static ConnectorNode HORIZONTAL(){
            ConnectorNode connectorNode = new ConnectorNode();
            connectorNode.image.setDrawable(Resources.getDrawable("ui/icons/ui-sandwich-horizontal-connection"));
            // A horizontal piece is 70 by 130, and a vertical one is 130 by 72.
            connectorNode.setSize( CONNECTION_SIZE_W, CONNECTION_SIZE_H );
            return connectorNode;
        }

        static ConnectorNode VERTICAL(){
            ConnectorNode connectorNode = new ConnectorNode();
            connectorNode.image.setDrawable(Resources.getDrawable("ui/icons/ui-sandwich-vertical-connection"));
            connectorNode.setSize( CONNECTION_SIZE_H, 72 );
            connectorNode.vertical = true;
            return connectorNode;
        }

        void setClaimed() {
            if(vertical) {
                image.setDrawable(Resources.getDrawable("ui/icons/ui-sandwich-vertical-green-connection"));
            } else {
                image.setDrawable(Resources.getDrawable("ui/icons/ui-sandwich-horizontal-green-connection"));
            }
        }

        /**
         * Turns the connector back to the plain drawable for its orientation.
         */
        void setNotClaimed() {
            if(vertical) {
                image.setDrawable(Resources.getDrawable("ui/icons/ui-sandwich-vertical-connection"));
            } else {
                image.setDrawable(Resources.getDrawable("ui/icons/ui-sandwich-horizontal-connection"));
            }
        }
    }

    private static class NodePointWidget extends Table {
        NodePointWidget(int pointValue) {
            this(pointValue, true);
        }

        /**
         * With horizontal true, the count sits to the right of the icon, overlapping it by 5.
         * Otherwise it goes on a new row under the icon, pulled up by 15.
         */
        NodePointWidget(int pointValue, boolean horizontal){
            Image pointImage = new Image(Resources.getDrawable("ui/icons/ui-death-point-icon"), Scaling.fit);
            ILabel pointCount = Labels.make(GameFont.STROKED_28, "x" + pointValue);

            add(pointImage).size(80);

            if(!horizontal) {
                row();
                add(pointCount).padTop(-15);
            } else {
                add(pointCount).padLeft(-5);
            }
        }
    }
}
