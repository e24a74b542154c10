/*
 * Shows a single news item as a dialog with a thumbnail, a wrapped description in a rounded panel
 * and a button that opens the item's external link. constructContent builds the layout once and
 * puts a looping loading animation where the image will go. setData then fills in the title,
 * description and button text, and requests the thumbnail, which replaces the animation when its
 * texture arrives. setData must run before show or shouldPopup rely on the item. show stores the
 * item's uid as last seen, and shouldPopup checks that stored id so an item already seen does not
 * pop up again.
 */
package com.dralevia.zombieoutpost.ui.dialogs.news;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.news.NewsItemData;
import com.dralevia.engine.utils.TextureDownloadUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.NewsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IGameStartPopup;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class NewsDialog extends ADialog implements EventListener, IGameStartPopup {

    private TextOffsetButton button;

    private Image image;
    private ILabel infoLabel;
    private NewsItemData newsItemData;
    /**
     * Cell that first holds the loading animation; the thumbnail callback swaps in image here, so
     * the image keeps this cell's padding and minimum height.
     */
    private Cell<? extends Actor> imgCell;
    private SpineActor spineActor;

    @Override
    protected void constructContent(Table contentTable) {
        Table infoSegment = constructInfoSegment();

        button = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36, "");
        button.setTextColorAsBackground();
        image = new Image();
        image.setScaling(Scaling.fit);

        Table imageContainer = new Table();

        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("loading-dot");
        spineActor.playAnimation("animation");
        spineActor.setSpineScale(0.55f, 0f, 0f);

        Table spineTable = new Table();

        spineTable.add(spineActor).grow();

        // The minimum height keeps space reserved for the picture while only the small loading
        // animation is showing, so the layout does not jump much when the texture arrives.
        imgCell = imageContainer.add(spineTable).grow().minHeight(240).padTop(15).padBottom(15);

        contentTable.padLeft(75).padRight(75).padBottom(70);
        contentTable.add(imageContainer).padTop(20).maxWidth(1050);
        contentTable.row();

        // A fixed width gives the wrapped description label a line length to wrap against.
        contentTable.add(infoSegment).width(1070).spaceTop(40);
        contentTable.row();

        contentTable.add(button).minWidth(370).height(180).spaceTop(29);
    }

    public void setData(NewsItemData newsItemData) {
        this.newsItemData = newsItemData;

        titleLabel.setText(newsItemData.getTitle());

        String uid = newsItemData.getUid();

        String imageLink = newsItemData.getImageLink();

        // Without a direct image link, the thumbnail address is built from the video link; both
        // branches pass the same uid and end with the same swap of the cell's actor.
        if(imageLink == null) {
            //so it is youtube
            API.get(NewsManager.class).getNewsThumbnailTexture(uid, TextureDownloadUtils.getYoutubeVideoThumbnailLink(newsItemData.getYoutubeLink()), (texture) -> {
                TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(texture);
                image.setDrawable(textureRegionDrawable);
                imgCell.setActor(image);
            });
        } else {
            API.get(NewsManager.class).getNewsThumbnailTexture(uid, imageLink, (texture) -> {
                TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(texture);
                image.setDrawable(textureRegionDrawable);
                imgCell.setActor(image);
            });
        }

        infoLabel.setText(newsItemData.getDescription());

        button.setText(newsItemData.getButtonText());

        // The lambda captures this call's item, so each setData call replaces the click handler
        // with one for the new link.
        button.setOnClick(() -> {
            API.get(PlatformUtils.class).UrlNavigator().navigateToUrl(newsItemData.getExternalLink());
        });
    }

    private Table constructInfoSegment() {
        Table segment = new Table();
        infoLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRAY_MID.getColor());
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);

        segment.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.TEA.getColor()));

        segment.add(infoLabel).grow().pad(40);
        return segment;
    }

    @Override
    public void show() {
        super.show();
        // This dereferences newsItemData, so setData must have been called first; the saved id is
        // what shouldPopup later compares against.
        API.get(SaveData.class).get().setLastSeenNewsId(newsItemData.getUid());
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.DORADO.getColor();
    }

    @Override
    protected void constructTitleSegment(Table titleSegmentTable) {
        titleLabel = Labels.make(getTitleFont(), ColorLibrary.WHITE.getColor());
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        // This generic title is only a placeholder; setData overwrites it with the item's own
        // title.
        titleLabel.setText(getDialogTitle());

        titleSegmentTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.BLUE_GRAY.getColor()));
        titleSegmentTable.add(titleLabel).pad(50).width(800);
    }

    @Override
    public boolean shouldPopup() {
        PlayerData playerData = API.get(SaveData.class).get();
        // Players below global level 1 never get this popup.
        if(playerData.globalLevel < 1) {
            return false;
        }

        // This covers the case where no item has been supplied through setData yet.
        if(newsItemData  == null) {
            System.out.println("newsitem data is not loaded");
            return false;
        }

        PlayerData playerData1 = API.get(SaveData.class).get();
        // If no id has been stored yet, getLastSeenNewsId can be null; equals then returns false
        // and the popup is allowed.
        if(newsItemData.getUid().equals(playerData1.getLastSeenNewsId())) {
            System.out.println("already seen this ad");
            return false;
        }

        return true;
    }
}
