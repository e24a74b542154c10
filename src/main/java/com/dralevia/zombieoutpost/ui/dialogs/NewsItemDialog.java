/*
 * Dialog for a news message from the inbox, built from the scene dlg-inbox-item-news, whose title
 * is drawn by the scene rather than the title segment. Showing it marks the model read locally and
 * reports it at once, and tells the server only when the message was still unread. ItemPresenter
 * parses the metadata JSON into a reused NewsItemMetadata. It then sets the buttons, image,
 * rewards, title, a trimmed description and the relative send time. Its listeners claim rewards
 * through the inbox client, open the metadata link, or close the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.dralevia.zombieoutpost.ui.uix.MVPUIXDialog;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.inbox.MessageIdListModel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.sceneuix.elements.UIXImage;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.inbox.NewsItemMetadata;
import com.dralevia.zombieoutpost.logic.NewsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.uixscene.UIXEasyTextButton;
import com.dralevia.zombieoutpost.ui.uix.components.UIXRewardsRow;
import com.dralevia.zombieoutpost.utils.BackendTranslationParser;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class NewsItemDialog extends MVPUIXDialog<InboxItemDataModel, NewsItemDialog.ItemPresenter> {

    private final static int MAX_DESCRIPTION_LENGTH = 350;

    @Override
    protected ItemPresenter createPresenter() {
        return new ItemPresenter();
    }

    @Override
    public void show() {
        // The read check comes before the local setRead below; otherwise the server call would
        // never be made. On success, the returned model is freed back to the libGDX Pools.
        if (!cachedModel.isRead()) {
            InboxClient inboxClient = API.get(InboxClient.class);
            inboxClient.setMessageRead(cachedModel.getId(), (model, error) -> {
                if (error) {
                    return;
                }
                Pools.free(model);
            });
        }
        // The flag is set whatever the server replies, so the report updates subscribers right
        // away.
        cachedModel.setRead(true);
        API.get(MVPBus.class).report(cachedModel);


        super.show();
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        // the title is part of the scene
    }

    @Override
    protected String getSceneUID() {
        return "dlg-inbox-item-news";
    }

    @Override
    protected void setTitleFromModel(InboxItemDataModel cachedModel) {

    }

    public static class ItemPresenter extends MVPUIXDialog.DialogPresenter<UIXTable, InboxItemDataModel> {

        private final Array<InboxItemDataModel> tmpArr = new Array<>();
        private final NewsItemMetadata metadata = new NewsItemMetadata();

        public ItemPresenter() {
        }

        @Override
        public void apply(InboxItemDataModel data) {
            super.apply(data);

            // Metadata must load first, because reevaluateButton and setNewsImage read the button
            // link, the button text and the image URL from it.
            metadata.load(data.getMetadataJson());

            UIXLabel titleLbl = findView("titleLbl", UIXLabel.class);
            UIXLabel infoLbl = findView("infoLbl", UIXLabel.class);
            UIXLabel timeLbl = findView("timeLbl", UIXLabel.class);

            reevaluateButton();
            setNewsImage();
            updateRewards();

            titleLbl.setText(BackendTranslationParser.parse(data.getTitle()));

            String info = BackendTranslationParser.parse(data.getShortDescription());

            // some news descriptions can be fairly long, trim them down here
            CharSequence trimmedInfo = info;
            // For example, a 400-character description becomes its first 347 characters plus
            // "...", which is 350 in total. A description of exactly 350 characters is kept whole.
            if (trimmedInfo.length() > MAX_DESCRIPTION_LENGTH) {
                String trimmed = info.substring(0, MAX_DESCRIPTION_LENGTH - 3);
                trimmedInfo = MiscUtils.append(trimmed, "...");
            }

            infoLbl.setText(trimmedInfo);
            timeLbl.setText(TimeFormatter.timeAgo(data.getSendTime()));
        }

        private void reevaluateButton() {
            UIXEasyTextButton claimBtn = findView("claimBtn", UIXEasyTextButton.class);
            UIXEasyTextButton goBtn = findView("goBtn", UIXEasyTextButton.class);
            UIXEasyTextButton okayBtn = findView("okayBtn", UIXEasyTextButton.class);


            // The claim button is enabled only while the message is unclaimed.
            if (dataCache.isClaimed()) {
                claimBtn.disable();
            } else {
                claimBtn.enable();
            }

            boolean hasRewards = dataCache.hasRewards();
            boolean isValidLink = MiscUtils.isValidURL(metadata.getButtonLink());
            boolean hasButtonText = !"".equals(metadata.getButtonText());


            UIXTable buttonGroup = findView("buttonGroup", UIXTable.class);
            if (hasButtonText) {
                goBtn.setText(BackendTranslationParser.parse(metadata.getButtonText()));
            }
            // The group is rebuilt on each apply. goBtn appears only for a valid link, claimBtn
            // only with rewards, and okayBtn only when neither applies, so at least one button
            // always shows.
            buttonGroup.clearChildren();
            if (isValidLink) {
                buttonGroup.add(goBtn);
            }

            if (hasRewards) {
                buttonGroup.add(claimBtn);
            }

            if (!hasRewards && !isValidLink) {
                // we always need at least one button for ok instead of cancel
                buttonGroup.add(okayBtn);
            }
        }

        private void setNewsImage() {
            UIXImage image = findView("image", UIXImage.class);
            String url = metadata.getImageUrl();

            // A gray placeholder is set first, so the previous message's picture is not shown
            // while the thumbnail loads. The callback then swaps in the loaded texture.
            image.setDrawable(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.LIGHT_GRAY.getColor()));
            if (url != null) {
                API.get(NewsManager.class).getNewsThumbnailTexture(dataCache.getId(), url, (Texture texture) -> {
                    TextureRegionDrawable drawable = new TextureRegionDrawable(texture);
                    image.setDrawable(drawable);
                });
            }
        }

        private void updateRewards() {
            UIXRewardsRow container = findView("rewardsContainer", UIXRewardsRow.class);

            // Without a payload, the row is hidden and its top padding is dropped so it leaves no
            // gap; otherwise it gets 40 padding.
            if (dataCache.getPayload() == null) {
                container.setVisible(false);
                container.padTop(0);
            } else {
                container.setVisible(true);
                container.padTop(40);
                container.initFromPayload(dataCache.getPayload());
            }
        }

        @Override
        protected void setupListeners() {
            UIXEasyTextButton claimBtn = findView("claimBtn", UIXEasyTextButton.class);
            UIXEasyTextButton goBtn = findView("goBtn", UIXEasyTextButton.class);
            UIXEasyTextButton okayBtn = findView("okayBtn", UIXEasyTextButton.class);

            claimBtn.setOnClick(() -> {
                // Disabling the button at once blocks repeated taps while the request is pending.
                claimBtn.disable();
                // The id is captured before the request, so the reply is checked against the
                // message that was actually claimed.
                String messageId = dataCache.getId();
                // tmpArr is a reused field; clearing it first means only this message is sent.
                tmpArr.clear();
                tmpArr.add(dataCache);
                InboxClient inboxClient = API.get(InboxClient.class);
                inboxClient.claimMessages(tmpArr, okayBtn, true, (MessageIdListModel claimed, boolean error) -> {
                    if (error) {
                        return;
                    }
                    Array<String> messageIds = claimed.getMessageIds();
                    // An empty id list or a different first id leaves the model and the dialog as
                    // they are.
                    if (messageIds.isEmpty()) {
                        return;
                    }
                    if (messageIds.first().equals(messageId)) {
                        // we received successful claim; claimMessages has already granted the payload

                        dataCache.setClaimed(true);
                        API.get(MVPBus.class).report(dataCache);
                        getDialog().hide();
                    }
                });
            });

            goBtn.setOnClick(() -> {
                // Opens the metadata link; this button is in the group only when isValidLink
                // passed.
                API.get(PlatformUtils.class).UrlNavigator().navigateToUrl(metadata.getButtonLink());
            });
            okayBtn.setOnClick(() -> {
                getDialog().hide();
            });
        }
    }
}
