/*
 * Builds a titled section: an upper-cased name header with rounded top corners sits above a tinted
 * body with rounded bottom corners. The body holds a WidgetsContainer of claimable reward
 * containers, which callers fill through the content getter. Every cell added to that container
 * defaults to 160 by 160.
 */
package com.dralevia.zombieoutpost.ui.widgets.bunkerclub;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;
import lombok.Getter;

import java.util.Locale;

@Getter
public class BunkerSegmentWidget extends Table {

    private final WidgetsContainer<ClaimableRewardContainer> content;

    public BunkerSegmentWidget(String nameKey) {
        // Upper-casing with the English locale keeps the result the same on any device locale, for
        // example a Turkish one where "i" would map to a dotted capital.
        ILabel nameLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.WHITE.getColor(), nameKey.toUpperCase(Locale.ENGLISH));
        nameLabel.setAlignment(Align.center);

        Table headerContainer = new Table();
        headerContainer.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.PICTON_BLUE.getColor()));
        headerContainer.add(nameLabel).growX();

        content = new WidgetsContainer<>(6);
        content.defaults().size(160);
        Table contentContainer = new Table();
        contentContainer.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.TEA.getColor()));
        contentContainer.add(content);


        // The header row is fixed at 120 high while the body row takes the remaining space.
        add(headerContainer).growX().height(120);
        row();
        add(contentContainer).grow();
    }

}
