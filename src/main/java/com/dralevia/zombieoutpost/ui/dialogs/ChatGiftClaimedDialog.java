/*
 * Shows a chat gift's reward, a claims counter and a scrolling list of players who claimed it,
 * below a spine animation that carries the local player's avatar and username. Callers set the
 * gift id and reward before show. Show then reads the gift's local data from the chat manager,
 * fills the counter, adds one pooled row per claimer, and starts the spine only when the gift is
 * not expired. Rows are keyed by claimer id, so a refresh only appends new players, and hide frees
 * the rows and clears the id and reward. Each draw moves the avatar and username onto two spine
 * bones.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.communication.ChatGiftManager;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatRewardClaimRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;

public class ChatGiftClaimedDialog extends ADialog implements EventListener {

    /**
     * Claimer rows come from the widget pool and go back to it through freeChildren in hide.
     */
    private WidgetsContainer<ChatRewardClaimRowWidget> rewardRowWidgetsContainer;

    private MainRewardItemWidget mainRewardWidget;
    private ILabel totalClaimedLabel;

    /**
     * Maps each claimer id to the row already shown for it, so duplicates are skipped across
     * refreshes; it is cleared together with the container in hide so the two stay in step.
     */
    private final ObjectMap<String,ChatRewardClaimRowWidget> claimerIdRowMap = new ObjectMap<>();

    /**
     * Read by refreshCurrentInfo and show, so it must be set through setGiftId before show; it is
     * null again after hide.
     */
    private String currentShowingGiftId;

    private SpineActor playerInfoSpine;

    /**
     * Bones in the gift-open spine whose world positions draw reads each frame.
     */
    private Bone usernameBone;
    private Bone playerWidgetBone;
    private ILabel ownUserNameLabel;
    private PlayerAvatarWidget avatarWidget;
    /**
     * Reward handed to every new claimer row, so setReward must be called before rows are built.
     */
    private ARewardPayload rewardPayload;

    public ChatGiftClaimedDialog() {
        Drawable borderDrawable = Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#703240"));
        // The border returned by initDialogBorder is moved to the front of its siblings so it
        // draws above them.
        initDialogBorder(borderDrawable).toFront();
    }

    public String getCurrentShowingGiftId() {
        return currentShowingGiftId;
    }

    @Override
    protected void constructContent(Table contentTable) {

        IconButton x = new IconButton(Resources.getDrawable("ui-close-icon", Color.valueOf("#7f3143")));
        x.setOnClick(this::hide);


        Table xTable = new Table();
        xTable.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#aa425a")));
        xTable.add(x).expand().right().pad(20).padRight(45);

        Table topBar = new Table();
        // Filling the parent and being added with addActor rather than a cell puts the header
        // strip across the top of the content, outside the padded row layout.
        topBar.setFillParent(true);
        topBar.add(xTable).growX().expandY().top().height(150f);



        mainRewardWidget = new MainRewardItemWidget();


        Label sectionInfoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.PLAYERS_WHO_RECEIVED_GIFT.getKey());
        sectionInfoLabel.setAlignment(Align.center);

        Table totalTable = new Table();
        totalTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#aa425a")));
        Localization localization = API.get(Localization.class);
        CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.TOTAL.getKey());
        ILabel totalLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#f4e7de"));
        // Reads the translated total word followed by a colon; the number goes into
        // totalClaimedLabel beside it.
        totalLabel.setText(MiscUtils.append(translatedKey, ":"));
        totalClaimedLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#f4e7de"));
        totalTable.padLeft(40).padRight(40);
        Table tt2 = new Table();
        tt2.add(totalLabel);
        tt2.add(totalClaimedLabel).spaceLeft(7);
        totalTable.add(tt2).expandX().left();

        CustomScrollPane claimedList = constructPlayerScrollPaneSegment();



        contentTable.pad(65);
        contentTable.defaults().space(40);
        contentTable.addActor(topBar);
        contentTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#d55270")));

        contentTable.add(mainRewardWidget).size(220);
        contentTable.row();
        contentTable.add(totalTable).height(112).growX();
        contentTable.row();
        contentTable.add(sectionInfoLabel).growX().height(40);
        contentTable.row();
        contentTable.add(claimedList).height(600).width(906);

    }


    private CustomScrollPane constructPlayerScrollPaneSegment() {
        rewardRowWidgetsContainer = new WidgetsContainer<>(1);
        rewardRowWidgetsContainer.pad(30);
        rewardRowWidgetsContainer.defaults().space(20).growX().height(210).growX();


        return WidgetLibrary.SCROLL_PANE(rewardRowWidgetsContainer);
    }


    /**
     * Appends a row for each claimer not shown yet. Claimers with no cached user info or user
     * model are not put in the map, so they are tried again on a later refresh. Example: a first
     * call with [a, b] followed by one with [a, b, c] adds only the row for c.
     */
    public void populatePlayerRewardRows(Array<String> claimerIds) {
        ChatManager cm = API.get(ChatManager.class);
        ChatGiftManager chatGiftManager = cm.getChatGiftManager();

        for (String claimerId : claimerIds) {
            if(claimerIdRowMap.containsKey(claimerId)) {
                continue;
            }

            ChatManager.UserCacheInfo userCacheInfo = cm.getUserCacheInfo(claimerId);
            if(userCacheInfo == null) continue;

            ChatUserInfoModel userInfoModel = userCacheInfo.getUserInfoModel();
            if(userInfoModel == null) continue;
            ChatRewardClaimRowWidget chatRewardClaimRowWidget = Pooling.WIDGET_POOL.obtain(ChatRewardClaimRowWidget.class);
            chatRewardClaimRowWidget.setUser(userInfoModel);
            // Every row gets the same payload and the gift manager's current gem amount.
            chatRewardClaimRowWidget.setReward(rewardPayload, chatGiftManager.getRewardGemAmount());
            rewardRowWidgetsContainer.add(chatRewardClaimRowWidget);
            claimerIdRowMap.put(claimerId, chatRewardClaimRowWidget);
        }

    }

    public void setGiftId(String id) {
        currentShowingGiftId = id;

    }

    /**
     * Requires currentShowingGiftId to name gift data the chat manager knows; the returned data is
     * dereferenced directly.
     */
    public void refreshCurrentInfo() {
        ChatManager cm = API.get(ChatManager.class);

        ChatClient.GiftLocalData giftData = cm.getGiftLocalData(currentShowingGiftId);

        // Shared scratch buffer, so its length is reset to zero before writing. With 3 remaining
        // and 10 total claims the label reads 3/10.
        CharArray messageBuffer = MiscUtils.builderNTA;
        messageBuffer.setLength(0);
        messageBuffer.append(giftData.getRemainingClaims()).append("/").append(giftData.getTotalClaims());
        totalClaimedLabel.setText(messageBuffer);


        populatePlayerRewardRows(giftData.getClaimers());
    }

    @Override
    public void hide() {
        super.hide();
        // Rows return to the pool and the map is cleared so the next show starts with an empty
        // list.
        rewardRowWidgetsContainer.freeChildren();
        claimerIdRowMap.clear();
        currentShowingGiftId = null;
        rewardPayload = null;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the counter and rows use the gift id set before showing.
        refreshCurrentInfo();

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        ownUserNameLabel.setText(playerData.getUsername());
        MissionGlobalPlayerData missionData = playerData.getMissionsData().getMissionGlobalPlayerData();
        avatarWidget.setData(missionData);

        // Any earlier fade is cancelled and both actors start fully transparent, so they stay
        // hidden unless the fade-in below is added.
        avatarWidget.clearActions();
        avatarWidget.getColor().a = 0;
        ownUserNameLabel.clearActions();
        ownUserNameLabel.getColor().a = 0;


        playerInfoSpine.setVisible(false);
        ChatManager chatManager = API.get(ChatManager.class);
        ChatManager.GiftState giftState = chatManager.getGiftState(currentShowingGiftId);
        // An expired gift keeps the spine hidden and skips the animation and fades, which leaves
        // the avatar and name invisible.
        if(giftState == ChatManager.GiftState.EXPIRED) {
            return;
        }

        playerInfoSpine.setVisible(true);
        // The start animation plays once without looping; both fades take 0.26 seconds with
        // slow-fast easing.
        playerInfoSpine.playAnimation("start", false);

        final float duration = 0.26f;
        avatarWidget.addAction(CustomActions.fadeIn(duration, Interpolation.slowFast));
        ownUserNameLabel.addAction(CustomActions.fadeIn(duration, Interpolation.slowFast));

    }

    /**
     * Builds the spine and the two actors it carries. It must run before the spine is added to a
     * cell and before draw reads the bones.
     */
    private void initPlayerInfoSegment() {
        ownUserNameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
        ownUserNameLabel.setAlignment(Align.center);
        ownUserNameLabel.setWidth(300);

        avatarWidget = new PlayerAvatarWidget();
        avatarWidget.setSize(175, 175);
        avatarWidget.setTouchable(Touchable.disabled);


        playerInfoSpine = new SpineActor();
        playerInfoSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        playerInfoSpine.setFromAssetRepository("gift-open-vfx");

        // Bones are looked up once here and kept, so draw does not search the skeleton every
        // frame.
        usernameBone = playerInfoSpine.getSkeleton().findBone("username");
        playerWidgetBone = playerInfoSpine.getSkeleton().findBone("playerWidget");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Positions are set after the dialog has drawn, so the avatar and name drawn in this frame
        // use the bone positions stored during the previous frame.
        super.draw(batch, parentAlpha);

        // keep the avatar and the username attached to the animated spine bones
        avatarWidget.setPosition(playerWidgetBone.getWorldX(), playerWidgetBone.getWorldY(), Align.center);
        ownUserNameLabel.setPosition(usernameBone.getWorldX(), usernameBone.getWorldY(), Align.center);

    }


    @Override
    protected void constructLayout() {
        // The spine gets a 360-high row above the base layout, so it has to exist first. The
        // avatar and name are added afterwards as free actors, so they draw above it and only draw
        // positions them.
        initPlayerInfoSegment();
        add(playerInfoSpine).height(360);
        row();
        super.constructLayout();
        addActor(avatarWidget);
        addActor(ownUserNameLabel);
    }

    /**
     * Left empty so the dialog shows no title segment.
     */
    @Override
    protected void constructTitleSegment(Table titleTable) {

    }

    @Override
    protected void constructOverlay(Table overlay) {
        // Two copies of the same ribbon. One is mirrored horizontally about its centre and placed
        // top left, the other goes bottom right, and the negative side padding lets each extend
        // past the overlay edge.
        Image image = new Image(Resources.getDrawable("ui-chat-gift-ribbon"), Scaling.fit);
        Image image1 = new Image(Resources.getDrawable("ui-chat-gift-ribbon"));
        image1.setOrigin(Align.center);
        image1.setScaleX(-1f);

        overlay.add(image1).expand().top().left().padLeft(-60).padTop(27);
        overlay.row();
        overlay.add(image).expand().bottom().right().padRight(-60);
    }

    /**
     * Stores the payload for rows built later and updates the large reward tile; rows that already
     * exist keep their earlier reward.
     */
    public void setReward(ARewardPayload rewardPayload) {
        this.rewardPayload = rewardPayload;
        mainRewardWidget.setData(rewardPayload);
    }

    /**
     * Large reward tile with the icon fitted in a 160 box and the count overlaid along its bottom
     * edge.
     */
    public static class MainRewardItemWidget extends BorderedTable {

        private final Image icon;
        private final ILabel countLabel;

        /**
         * Private, so only the enclosing dialog creates it.
         */
        private MainRewardItemWidget() {
            Drawable backgroundDrawable = Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#d6dce2"));
            Drawable borderDrawable = Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#f1f3f5"));

            setBackground(backgroundDrawable);
            setBorderDrawable(borderDrawable);

            setPressedScale(.98f);

            icon = new Image();
            icon.setScaling(Scaling.fit);

            countLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

            Table countTable = new Table();
            countTable.setFillParent(true);
            countTable.add(countLabel).expand().bottom().padBottom(10);

            add(icon).size(160);
            addActor(countTable);
        }

        public void setData(ARewardPayload rewardPayload) {
            icon.setDrawable(rewardPayload.getIcon());
            // Reuses the shared scratch buffer after resetting it; a count of 5 shows x5.
            CharArray ca = MiscUtils.builderNTA;
            ca.setLength(0);
            int count = rewardPayload.getCount();
            ca.append("x").append(count);
            countLabel.setText(ca);
        }

        /**
         * Replaces the background with a SQUIRCLE_35 drawable in the given colour and leaves the
         * border drawable unchanged.
         */
        public void setBackgroundColor(Color color) {
            Drawable backgroundDrawable = Squircle.SQUIRCLE_35.getDrawable(color);
            setBackground(backgroundDrawable);
        }
    }
}
