/*
 * Turns parsed news content into scene2d actors. createComponent looks up a creator by the item's
 * exact class and falls back to an empty table. createButtonsComponent builds the button row
 * through ButtonsFactory, which picks a creator by the button's type string. Clicks and claims are
 * not handled here: each one is forwarded to the NewsActionHandler given to the constructor, which
 * the dialog reads back through getActionHandler to wire its own claim button.
 */
package com.dralevia.zombieoutpost.ui.dialogs.news;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.inbox.NewsData;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.TextureDownloadUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.NewsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.utils.ColorUtils;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;

public class NewsComponentFactory {

    /**
     * Applied to text and titles that carry no color of their own.
     */
    private static final Color DEFAULT_TEXT_COLOR = Color.valueOf("#4f4643");

    private NewsActionHandler actionHandler;

    /**
     * Keyed by exact runtime class, because lookups use getClass(). A subclass of a registered
     * type finds no entry.
     */
    private final ObjectMap<Class<? extends NewsData.ContentItem>, ComponentCreator> componentCreators;
    private ButtonsFactory buttonsFactory;


    public NewsActionHandler getActionHandler() {
        return actionHandler;
    }

    public NewsComponentFactory(NewsActionHandler actionHandler) {
        componentCreators = new ObjectMap<>();
        this.actionHandler = actionHandler;
        this.buttonsFactory = new ButtonsFactory(actionHandler);


        // Each lambda adapts the generic signature to a typed builder and takes from the message
        // only what that builder needs: the title background color for prizes, the id for banners,
        // and the claimed flag for rewards.
        componentCreators.put(NewsData.TextContent.class, (item, model) -> createTextComponent((NewsData.TextContent) item));
        componentCreators.put(NewsData.PrizesContent.class, (item, model) -> createPrizesComponent((NewsData.PrizesContent) item, model.getMetadataModel().getTitleBackgroundColor()));
        componentCreators.put(NewsData.BannerContent.class, (item, model) -> createBannerComponent((NewsData.BannerContent) item, model.getId()));
        componentCreators.put(NewsData.RewardContent.class, (item, model) -> createRewardComponent((NewsData.RewardContent) item, model.isClaimed()));
        componentCreators.put(NewsData.ButtonsContent.class, (item, model) -> createButtonsComponent((NewsData.ButtonsContent) item));
        componentCreators.put(NewsData.TitleComponent.class, (item, model) -> createTitleComponent((NewsData.TitleComponent) item));


    }

    /**
     * A null item and an unregistered class both return an empty Table, so the caller always gets
     * an actor to add.
     */
    public Actor createComponent(NewsData.ContentItem contentItem, InboxItemDataModel model) {
        if (contentItem == null) {
            return new Table();
        }

        ComponentCreator componentCreator = componentCreators.get(contentItem.getClass());
        if (componentCreator != null) {
            return componentCreator.create(contentItem, model);
        }

        return new Table();
    }

    private Table createTextComponent(NewsData.TextContent contentItem) {
        ILabel label = Labels.make(GameFont.BOLD_28, contentItem.getText());
        label.setWrap(true);

        if (!ColorUtils.textHasColor(contentItem.getText())) {
            label.setColor(DEFAULT_TEXT_COLOR);
        }

        Table container = new Table();
        container.add(label).expandX().growX();
        return container;
    }

    private Table createTitleComponent(NewsData.TitleComponent contentItem) {
        ILabel label = Labels.make(GameFont.BOLD_32, contentItem.getTitle());
        label.setWrap(true);

        if (!ColorUtils.textHasColor(contentItem.getTitle())) {
            label.setColor(DEFAULT_TEXT_COLOR);
        }

        Table container = new Table();
        container.add(label).expandX().growX();
        return container;
    }


    /**
     * A centered heading, then one row per reward in the payload, each built by RewardRowFactory
     * with the message's title background color. Rows default to 260 tall, but the heading cell
     * takes the label's own height.
     */
    private Table createPrizesComponent(NewsData.PrizesContent contentItem, Color backgroundColor) {
        Table table = new Table();
        table.defaults().space(50f).grow().height(260f);

        ILabel title = Labels.make(GameFont.BOLD_32, DEFAULT_TEXT_COLOR, I18NKeys.TOP_PRIZES_INCLUDE.getKey());
        title.setAlignment(Align.center);
        title.setWrap(true);
        table.add(title).expandX().center().height(title.getHeight());
        table.row();


        RewardPayload payload = new RewardPayload(contentItem.getPayload());
        Array<ARewardPayload> list = payload.getRewards();
        for (ARewardPayload item : list) {
            Table rewardWidget = RewardRowFactory.createWidget(item, backgroundColor);
            table.add(rewardWidget);
            table.row();
        }

        return table;
    }

    /**
     * The image stays empty until NewsManager delivers the texture through the callback. The
     * fingerprint built from the news id and the image URL identifies which thumbnail to fetch.
     */
    private Actor createBannerComponent(NewsData.BannerContent content, String newsId) {
        Table table = new Table();
        Table bg = new Table();
        bg.setBackground(Squircle.SQUIRCLE_30.getDrawable(ColorLibrary.BDAZZLEDB_BLUE.getColor()));

        Image img = new Image();
        img.setScaling(Scaling.fit);

        NewsManager newsManager = API.get(NewsManager.class);
        String fingerprint = TextureDownloadUtils.computeImageFingerprint(newsId, content.getImgUrl());
        newsManager.getNewsThumbnailTexture(fingerprint, content.getImgUrl(), (texture) -> {
            TextureRegionDrawable drawable = new TextureRegionDrawable(texture);
            img.setDrawable(drawable);
        });


        table.add(img).height(300f).growX();


        return table;
    }

    /**
     * Value type of componentCreators. It receives the message so a creator can read its claim
     * state, id or metadata.
     */
    @FunctionalInterface
    private interface ComponentCreator {
        Actor create(NewsData.ContentItem contentItem, InboxItemDataModel contextDataModel);
    }

    /**
     * Puts each reward in a ClaimableRewardContainer with 185-square cells. If the message is
     * claimed, every container shows the claimed state. Otherwise each is claimable, and claiming
     * any one of them claims them all.
     */
    private Actor createRewardComponent(NewsData.RewardContent contentItem, boolean isClaimed) {
        Table table = new Table();
        table.defaults().space(20f);

        RewardPayload payload = new RewardPayload(contentItem.getPayload());


        WidgetsContainer<ClaimableRewardContainer> rewardsContainer = new WidgetsContainer<>(5);
        rewardsContainer.reserveCells(false).pad(20f);
        rewardsContainer.defaults().space(20).size(185f, 185f);
        Array<ARewardPayload> rewards = payload.getRewards();



        for (ARewardPayload r : rewards) {
            ClaimableRewardContainer container = new ClaimableRewardContainer();
            container.setReward(r, false);

            // Forwards the whole payload, not just this reward, then switches every container in
            // the group to claimed.
            Runnable claimer = () -> {
                actionHandler.onRewardClaimed(payload);
                for (ClaimableRewardContainer child : rewardsContainer.getWidgets()) {
                    child.setClaimedState();
                }
            };

            if (isClaimed) {
                container.setClaimedState();
            }
            else {
                container.setClaimableState();
                container.setOnClaim(claimer);
            }

            rewardsContainer.add(container);
        }

        table.add(rewardsContainer);
        table.row();


        return table;
    }

    /**
     * Lays buttons in one row of 460 by 185 cells spaced 20 apart. Null content gives an empty
     * table. With two or more buttons, the first is pushed left and the second right, and later
     * ones keep the default centered alignment. Example: a single button stays centered in its
     * expanded cell.
     */
    public Table createButtonsComponent(NewsData.ButtonsContent contentItem) {
        Table table = new Table();
        table.defaults().spaceLeft(20f).height(185f).width(460f);

        if (contentItem != null) {
            Array<NewsData.Button> buttonsContent = contentItem.getButtons();

            for(int i = 0; i < buttonsContent.size; i++) {
                NewsData.Button btn = buttonsContent.get(i);
                OffsetButton button = buttonsFactory.createButton(btn);

                Cell<OffsetButton> cell = table.add(button).expandX();
                if (buttonsContent.size > 1) {
                    if (i == 0) {
                        cell.left();
                    }

                    if (i == 1) {
                        cell.right();
                    }
                }
            }

        }


        return table;
    }


    /**
     * Picks a ButtonCreator from a shared static map by the button's type string. An unknown type
     * gets a plain OffsetButton.
     */
    private static final class ButtonsFactory {
        private NewsActionHandler actionHandler;
        private static final ObjectMap<String, ButtonCreator> buttonMap;

        static {
            // Filled once when the class loads and shared by every factory. Creators hold no state
            // and get the handler on each call.
            buttonMap = new ObjectMap<>();
            buttonMap.put("goto", new GoToButtonCreator());
            buttonMap.put("discord", new DiscordButtonCreator());
            buttonMap.put("youtube", new YoutubeButtonCreator());
            buttonMap.put("facebook", new FacebookButtonCreator());

            buttonMap.put("custom", new CustomButtonCreator());
        }

        public ButtonsFactory(NewsActionHandler actionHandler) {
            this.actionHandler = actionHandler;
        }

        public OffsetButton createButton(NewsData.Button button) {
            ButtonCreator creator = buttonMap.get(button.getType());
            if (creator != null) {
                return creator.createButton(button, actionHandler);
            } else {
                return new OffsetButton();
            }
        }
    }

    public interface ButtonCreator {
        OffsetButton createButton(NewsData.Button button, NewsActionHandler actionHandler);
    }

    /**
     * Text button with the go-to label. It opens the button's URL as an external link instead of
     * navigating inside the game.
     */
    public static class CustomButtonCreator implements ButtonCreator {
        @Override
        public OffsetButton createButton(NewsData.Button button, NewsActionHandler actionHandler) {
            TextOffsetButton newsRedirectButton = new TextOffsetButton(OffsetButton.Style.ORANGE_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.GO_TO.getKey());

            newsRedirectButton.setOnClick(() -> {
                actionHandler.onExternalLinkClicked(button.getUrl());
            });
            return newsRedirectButton;
        }
    }

    /**
     * Icon button that passes the button's URL to onExternalLinkClicked, which opens it only if it
     * is valid.
     */
    public static class YoutubeButtonCreator implements ButtonCreator {
        @Override
        public OffsetButton createButton(NewsData.Button button, NewsActionHandler actionHandler) {
            IconOffsetButton youtubeButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, "ui-youtube-icon");
            youtubeButton.setOnClick(() -> {
                actionHandler.onExternalLinkClicked(button.getUrl());
            });

            return youtubeButton;
        }
    }

    /**
     * Same link behavior as the other icon creators, with its own icon name.
     */
    public static class FacebookButtonCreator implements ButtonCreator {
        @Override
        public OffsetButton createButton(NewsData.Button button, NewsActionHandler actionHandler) {
            IconOffsetButton facebookButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, "ui-facebook-icon");
            facebookButton.setOnClick(() -> {
                actionHandler.onExternalLinkClicked(button.getUrl());
            });

            return facebookButton;
        }
    }

    /**
     * Same link behavior as the other icon creators, with its own icon name.
     */
    public static class DiscordButtonCreator implements ButtonCreator {
        @Override
        public OffsetButton createButton(NewsData.Button button, NewsActionHandler actionHandler) {
            IconOffsetButton discordButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, "ui-discord-icon");
            discordButton.setOnClick(() -> {
                actionHandler.onExternalLinkClicked(button.getUrl());
            });

            return discordButton;
        }
    }

    /**
     * Stores the new button as the data button's attached actor so the dialog can anchor its
     * not-active toast on it, and forwards the data button to onGotoButtonClicked.
     */
    public static class GoToButtonCreator implements ButtonCreator {
        @Override
        public OffsetButton createButton(NewsData.Button button, NewsActionHandler actionHandler) {
            TextOffsetButton newsRedirectButton = new TextOffsetButton(OffsetButton.Style.ORANGE_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.GO_TO.getKey());
            newsRedirectButton.getFrontTable().pad(5f, 60f, 5f, 60f);
            button.setAttachedActor(newsRedirectButton);

            newsRedirectButton.setOnClick(() -> {
                actionHandler.onGotoButtonClicked(button);
            });
            return newsRedirectButton;
        }
    }

}
