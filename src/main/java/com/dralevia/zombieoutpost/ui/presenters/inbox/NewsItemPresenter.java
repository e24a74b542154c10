/*
 * Binds one news row of the inbox, showing the title, how long ago it was sent and a thumbnail.
 * Once the item is done with, the row is dimmed and its notification dot hidden, and a tap opens a
 * news dialog. The thumbnail starts as a gray squircle placeholder and is swapped when NewsManager
 * delivers the texture. The click listener is one field instance reused across applies. It reads
 * dataCache when tapped, so the dialog gets whatever data is cached at that moment.
 */
package com.dralevia.zombieoutpost.ui.presenters.inbox;

import com.dralevia.engine.api.API;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.elements.UIXImage;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.data.inbox.NewsItemMetadata;
import com.dralevia.zombieoutpost.logic.NewsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.InboxNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.NewsItemDialog;
import com.dralevia.zombieoutpost.ui.uix.components.UIXNotificationWidget;
import com.dralevia.zombieoutpost.utils.BackendTranslationParser;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class NewsItemPresenter extends AUIXPresenter<Table, InboxItemDataModel> {

    private final NewsItemMetadata metadata = new NewsItemMetadata();
    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            GameUI.getDialog(NewsItemDialog.class).applyData(dataCache, false);
            GameUI.showDialog(NewsItemDialog.class);
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // This is press feedback: scaling needs transform enabled and a centered origin, so
            // the row shrinks to 98% around its middle rather than its corner.
            Table table = view();
            table.setTransform(true);
            table.setOrigin(Align.center);
            table.setScale(0.98f);
            return super.touchDown(event, x, y, pointer, button);
        }


        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);

            Table table = view();
            // Transform is switched back off after the scale is restored, so the row draws
            // untransformed when idle.
            table.setTransform(false);
            table.setScale(1f);
        }
    };

    @Override
    public void apply(InboxItemDataModel dataModel) {
        if (delegate(dataModel)) return;
        super.apply(dataModel);

        UIXLabel titleLbl = this.findView("titleLbl", UIXLabel.class);
        UIXImage image = this.findView("image", UIXImage.class);
        UIXTable blackLayer = this.findView("blackLayer", UIXTable.class);

        UIXLabel timeLbl = this.findView("timeLbl", UIXLabel.class);
        UIXNotificationWidget notification = this.findView("notification", UIXNotificationWidget.class);
        timeLbl.setText(TimeFormatter.timeAgo(dataModel.getSendTime()));

        this.metadata.load(dataModel.getMetadataJson());

        String imageUrl = this.metadata.getImageUrl();

        // The placeholder is set first so a reused row does not show a previous item's image while
        // the new one loads. It stays as the image when the URL is null or empty.
        image.setDrawable(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.LIGHT_GRAY.getColor()));
        if(imageUrl != null && !imageUrl.isEmpty()) {
            API.get(NewsManager.class).getNewsThumbnailTexture(dataModel.getId(), imageUrl, (texture) -> {
                image.setDrawable(new TextureRegionDrawable(texture));
            });
        }

        titleLbl.setText(BackendTranslationParser.parse(dataModel.getTitle()));

        Table table = view();
        // Clearing all listeners first keeps repeated apply calls from stacking the same click
        // listener on the table.
        table.clearListeners();
        table.addListener(clickListener);
        table.setTouchable(Touchable.enabled);

        // Items with rewards count as done once claimed, and all others once read. For example, a
        // read but unclaimed reward item stays bright with its dot shown.
        if (this.dataCache.hasRewards()) {
            blackLayer.setVisible(dataModel.isClaimed());
            notification.setVisible(!dataModel.isClaimed());
        } else {
            blackLayer.setVisible(dataModel.isRead());
            notification.setVisible(!dataModel.isRead());
        }

        // This runs on every apply, so once for each row that is bound.
        InboxNotificationProvider.resetCountFromInboxDialog();
    }
}
