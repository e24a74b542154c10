/*
 * Shows a rate prompt with five tappable stars and a confirm button. Each show resets the
 * selection to zero and fires an appear event. Tapping star i selects i + 1 stars, lights that
 * many stars with a staggered bounce, and visually enables confirm. Confirming with five stars
 * opens the store review page. Any lower rating opens a support conversation tagged "rate_us". In
 * both cases a rating event and then a confirmed event are fired.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.RateDialogConfirmedEvent;
import com.dralevia.zombieoutpost.events.RateDialogEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class RateDialog extends ADialog {

    private static final int STAR_AMOUNT_MAX = 5;
    private static final String[] TAGS = {"rate_us"};

    private Image[] starImages;
    private TextOffsetButton confirmButton;
    private int starAmountChosen = 0;

    public RateDialog() {
        initDialogBorder();
        dialogBorder.toFront();
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.PICTON_BLUE.getColor()));
        titleSegment.toFront();

        // Turns off the base dialog's self-hide flag; the confirm handler calls hide explicitly.
        selfHide = false;
    }

    /**
     * Returns null until constructContent has run.
     */
    public Image[] getStarImages() {
        return starImages;
    }

    @Override
    protected void constructContent(Table contentContainer) {
        contentContainer.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));

        contentContainer.pad(20, 20, 60, 20);

        ILabel infoLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.DIALOG_TEXT_RATE.getKey());
        infoLabel.setAlignment(Align.center);

        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("daily-streak-reward-character");
        spineActor.playAnimation("animation-2");
        Table characterTable = new Table();
        characterTable.add(spineActor);

        Table starsSegment = constructStarsSegment();

        confirmButton = new TextOffsetButton(OffsetButton.Style.GREEN_40_35_7_13, GameFont.BOLD_28, I18NKeys.CONFIRM.getKey());
        confirmButton.setOnClick(() -> {
            // The button is only visually disabled at zero stars and can still be clicked, so this
            // guard blocks confirming without a rating.
            if(starAmountChosen == 0) return;
            if(starAmountChosen >= 1) {
                RateDialogEvent.fireRate(starAmountChosen);
            }
            // Example: 5 stars leads to the store review page. 3 stars fires a rate event with 3
            // and opens the support conversation instead.
            if (starAmountChosen >= STAR_AMOUNT_MAX) {
                API.get(PlatformUtils.class).UrlNavigator().navigateToStoreReview();
                hide();
            } else { // fewer stars open a support conversation
                API.get(PlatformUtils.class).Support().showSupportConversation(TAGS);
                hide();
            }
            // Fired after hide, on both the review path and the support path.
            RateDialogConfirmedEvent.fire();
        });

        contentContainer.add(characterTable).size(952, 300).padTop(300);
        contentContainer.row();
        contentContainer.add(infoLabel).growX().pad(0, 50, 50, 50);
        contentContainer.row();
        contentContainer.add(starsSegment).grow().padLeft(25).padRight(25);
        contentContainer.row();
        contentContainer.add(confirmButton).minWidth(450).expandX().spaceTop(80).height(175);
    }

    private Table constructStarsSegment() {
        int starAmountMax = STAR_AMOUNT_MAX;
        Table starsSegment = new Table();

        starImages = new Image[starAmountMax];

        for (int i = 0; i < starImages.length; i++) {
            PressableTable starButton = new PressableTable();

            starButton.setPressedScale(0.94F);
            starButton.setClickBoxPad(60);
            Image starImg = new Image();
            starImg.setScaling(Scaling.fit);
            starButton.add(starImg).grow();
            starImages[i] = starImg;
            // Copied into an effectively final local so the lambda captures this star's index, not
            // the changing loop variable.
            int finalI = i;
            starButton.setOnClick(() -> {
                select(finalI + 1);
            });

            starsSegment.add(starButton).grow().size(115);
        }

        return starsSegment;
    }

    @Override
    public void show() {
        super.show();
        // Clears the previous rating on every show, so a reopened dialog starts with no stars and
        // a disabled-looking confirm button.
        select(0);

        RateDialogEvent.fireAppear();
    }

    private void select(int starAmount) {
        starAmountChosen = starAmount;
        updateStars();
        updateConfirmButton();
    }

    private void updateStars() {
        for (int i = 0; i < starImages.length; i++) {
            Image starImage = starImages[i];
            // Clears running actions and resets scale and origin first, so repeated taps restart
            // the bounce from normal size instead of compounding it.
            starImage.clearActions();
            starImage.setScale(1F);
            starImage.setOrigin(Align.center);
            // Example: with 3 chosen, indices 0 to 2 are lit and bounce with delays of 0, 0.01 and
            // 0.02, while indices 3 and 4 show the disabled star.
            if (i + 1 > starAmountChosen) {
                starImage.setDrawable(Resources.getDrawable("ui-item-star-disabled"));
            } else {
                starImage.setDrawable(Resources.getDrawable("ui-item-star"));
                starImage.addAction(MiscUtils.getBoinkAction(0.32F, i * 0.01F, 0.01F, false));
            }
        }
    }

    private void updateConfirmButton() {
        confirmButton.setVisuallyEnabled(starAmountChosen > 0);
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_RATE.getKey();
    }
}
