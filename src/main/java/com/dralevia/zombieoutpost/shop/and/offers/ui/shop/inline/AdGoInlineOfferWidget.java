/*
 * Replaces the base inline offer layout with a tooltip-style panel that holds a localized message
 * and a Go button, placed beside a large art image. The Go button gets an arrow icon after its
 * label. It is registered under a fixed identifier only while a non-empty campaign id is set, and
 * the base setCampaignId drives this through onCampaignIdSet.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public final class AdGoInlineOfferWidget extends AInlineOfferWidget {

    /**
     * The fixed identifier the Go button is registered under while a campaign id is set.
     */
    private static final String REGISTERED_BUTTON_ID = "ad-go-inline-offer-button";

    /**
     * Tracks whether the Go button is currently registered, so registration and removal each
     * happen once per change.
     */
    private boolean buttonRegistered;

    private final JuicyTextButton goButton = new JuicyTextButton(
            OffsetButton.Style.GREEN_JUICY_50_20,
            GameFont.STROKED_36,
            I18NKeys.GO.getKey()
    ) {
        @Override
        protected void buildInner(Table table) {
            super.buildInner(table);

            // The label cell no longer expands and has no padding, so the arrow sits 15 units
            // right of the text instead of being pushed to the edge.
            labelCell.expand(false, false).pad(0);

            table.add(new Image(Resources.getDrawable("ui-white-arrow-right"), Scaling.fit))
                    .size(51, 70)
                    .spaceLeft(15)
                    .padTop(8);
        }
    };

    {
        goButton.setOnClick(() -> {

        });
    }

    @Override
    protected Table constructContent() {
        BorderedTable goButtonSegment = constructGoButtonSegment();

        Image adInlineArt = new Image(Resources.getDrawable("ad-inline-art"));
        adInlineArt.setScaling(Scaling.fit);

        contentTable = new Table();
        contentTable.padTop(250);
        contentTable.add(goButtonSegment).size(750, 490).spaceRight(50);
        // The negative top pad raises the art 43 units relative to the message panel beside it.
        contentTable.add(adInlineArt).size(525, 533).padTop(-43);

        return contentTable;
    }

    private BorderedTable constructGoButtonSegment() {
        ILabel sorryLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#ffbb4b"), I18NKeys.SORRY_SURVIVOR_WANT_TO_SKIP_ADS.getKey());
        sorryLabel.setWrap(true);
        sorryLabel.setAlignment(Align.center);

        Table sorryLabelBackground = new Table();
        sorryLabelBackground.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        sorryLabelBackground.add(sorryLabel).width(530);

        Image tipImage = new Image(Resources.getDrawable("ui-tooltip-notch-right"), Scaling.fit);

        Table overlay = new Table();
        overlay.setFillParent(true);
        // The notch is pinned to the panel's bottom right, and its negative right pad pushes it 44
        // units past the panel's edge.
        overlay.add(tipImage).width(65).expand().right().bottom().padBottom(75).padRight(-44);

        BorderedTable table = new BorderedTable();
        table.setPressedScale(1);
        table.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")));
        table.setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#4a3427")));

        table.pad(42, 48, 30, 48);
        table.defaults().space(20);

        table.add(sorryLabelBackground).size(620, 195);
        table.row();
        table.add(goButton).size(364, 200);

        // Added as a plain child rather than a cell, with fill parent set, so it covers the whole
        // panel without changing the table layout.
        table.addActor(overlay);

        return table;
    }

    @Override
    protected void onCampaignIdSet(String campaignId) {
        // Example: going from empty to "abc" registers the button; from "abc" to "def" both flags
        // are true and nothing changes; from "abc" back to empty removes the registration.
        boolean shouldRegister = campaignId != null && !campaignId.isEmpty();
        if (buttonRegistered == shouldRegister) {
            return;
        }

        if (buttonRegistered) {
            goButton.removeButtonIdentifierAndUnRegister();
            buttonRegistered = false;
        }

        if (shouldRegister) {
            goButton.setButtonIdentifierAndRegister(REGISTERED_BUTTON_ID);
            buttonRegistered = true;
        }
    }
}
