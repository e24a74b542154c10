/*
 * A bunker club promo banner made of a title strip with three repeated pattern images, a content
 * strip holding a join button, and a character image overlaid on both. A join click opens
 * BunkerClubPurchaseDialog with the placement string from setPlacement, which is null if it was
 * never set. The subtitle label is not placed at construction: attached places it according to the
 * host dialog's width, in the title strip for narrow dialogs or left of the join button for wide
 * ones.
 */
package com.dralevia.zombieoutpost.ui.widgets.extracontent;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub.BunkerClubPurchaseDialog;

public class BunkerClubJoinWidget extends ExtraContentWidget {

    private TextOffsetButton joinButton;
    private Cell<ILabel> titleCell;
    private ILabel subLabel;
    private Cell<Table> insideLabelCell;

    private final Table contentSegment;

    private String placement;

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public BunkerClubJoinWidget() {
        this.setBackground(Resources.getDrawable("ui/ui-bunker-club-bg-mini"));

        subLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.VIP_SUBSCRIPTION.getKey());
        subLabel.setAlignment(Align.right);
        subLabel.setWrap(true);

        Table titleSegment = constructTitleSegment();
        contentSegment = constructContentSegment();
        Table overlay = constructOverlay();

        this.defaults().growX();
        this.add(titleSegment).height(102);
        this.row();
        this.add(contentSegment).height(247);
        // The overlay is added as a child actor, not a cell, so it stays out of the table layout
        // and fills the whole widget over both strips.
        this.addActor(overlay);
    }

    public void addJoinButtonListener() {
        this.joinButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // placement is read at click time, so setPlacement can be called after
                // construction.
                GameUI.getDialog(BunkerClubPurchaseDialog.class).showAndFireAnalytics(placement);
            }
        });
    }

    private Table constructContentSegment() {
        this.joinButton = new TextOffsetButton(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_24, I18NKeys.JOIN.getKey());
        this.joinButton.getLabel().setEllipsis(true);
        this.joinButton.getLabel().setAlignment(Align.center);
        this.joinButton.setEnabledLabelColor(ColorLibrary.CHOCOLATE.getColor());
        this.joinButton.getLabelCell().width(200);
        // Packing sizes the button to its preferred size; attached later reads its preferred
        // width.
        this.joinButton.pack();

        this.addJoinButtonListener();

        Table contentTable = new Table();
        // An empty cell that attached fills with the subtitle in wide dialogs.
        insideLabelCell = contentTable.add().expand().right().padRight(10);
        contentTable.add(this.joinButton).padRight(40);


        return contentTable;
    }

    private Table constructTitleSegment() {
        Drawable patternDrawable = Resources.getDrawable("ui/ui-bunker-club-pattern-tab-mini");
        Image patternLeft = new Image(patternDrawable, Scaling.fit);
        Image patternMiddle = new Image(patternDrawable, Scaling.fit);
        Image patternRight = new Image(patternDrawable, Scaling.fit);

        Table imageTable = new Table();
        // Added as a child actor of contentTable below, so the patterns fill the title strip
        // behind its cell.
        imageTable.setFillParent(true);

        imageTable.defaults().bottom().padRight(40);

        imageTable.add(patternLeft);
        imageTable.add(patternMiddle);
        imageTable.add(patternRight);

        Table contentTable = new Table();
        contentTable.addActor(imageTable);

        // An empty cell that attached fills with the subtitle in narrow dialogs.
        titleCell = contentTable.add().growX().padLeft(350);

        return contentTable;
    }

    private Table constructOverlay() {
        Image guyImage = new Image(Resources.getDrawable("ui/ui-bunker-club-guy"), Scaling.fit);
        // The image is drawn at double size, while its cell lays it out at its preferred size.
        guyImage.setScale(2);

        Table holder = new Table();
        holder.setFillParent(true);

        holder.add(guyImage).expand().left().padBottom(8).bottom().padLeft(45);

        return holder;
    }

    @Override
    public void attached(ADialog dialog) {
        Table dialogTable = dialog.getDialog();

        // Layout runs first so that the preferred width reflects the dialog's current content.
        dialogTable.layout();
        float dialogWidth = dialogTable.getPrefWidth();

        if (dialogWidth < 1200f) {
            this.subLabel.setText(I18NKeys.NO_MORE_ADS.getKey());
            titleCell.setActor(subLabel).padRight(65f);
            subLabel.setColor(ColorLibrary.WHITE.getColor());
        } else {
            subLabel.setColor(ColorLibrary.SEALSKIN.getColor());
            subLabel.setText(I18NKeys.STOP_WATCHING_ADS.getKey());

            float buttonWidth = this.joinButton.getPrefWidth();
            // The label takes the width the dialog leaves after a fixed 397 and the button. For
            // example, a 1500-wide dialog with a 250-wide button gives 1500 - 397 - 250 = 853.
            insideLabelCell.setActor(subLabel).padBottom(25).width(dialogWidth - 397f - buttonWidth);
        }
    }

}
