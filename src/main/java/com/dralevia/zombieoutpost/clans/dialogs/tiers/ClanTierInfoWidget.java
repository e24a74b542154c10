/*
 * A pooled row for the clan tiers list. The left side is a badge showing the tier's translated
 * title in the tier's colour, and the right side is an arrow plus a pill with the points that tier
 * requires. setData always clears the row first and then fills it. setEmpty resets the title to
 * blank and white and formats the requirement as 0. The static block registers the class with
 * Pooling.WIDGET_POOL.
 */
package com.dralevia.zombieoutpost.clans.dialogs.tiers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanTierInfoWidget extends Table implements IDataContainer<ClanTierData> {

    private static final int REQUIRES_PILL_WIDTH = 360;
    private static final int TIER_BADGE_WIDTH = 266;

    private final TierBadge tierBadge;
    private final ILabel requirementLabel;

    static {
        Pooling.WIDGET_POOL.addPool(ClanTierInfoWidget::new, ClanTierInfoWidget.class);
    }

    public ClanTierInfoWidget() {
        tierBadge = new TierBadge();
        // The label is built from a localisation key, and format later fills in the required
        // points.
        requirementLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_TIER_POINTS_REQUIRED.getKey());
        requirementLabel.setAlignment(Align.center);

        add(constructContent()).grow();

        // A newly built row starts in the same state as a row reset by setEmpty.
        setEmpty();
    }

    private Table constructContent() {
        Table requirementsSegment = constructRequirementSegment();

        Table content = new Table();
        content.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#dccbc1")));

        // The badge and the requirement segment are separated by 177.
        content.defaults().growY().space(177);

        content.add(tierBadge).width(TIER_BADGE_WIDTH).left();
        content.add(requirementsSegment).grow();

        return content;
    }

    private Table constructRequirementSegment() {
        Image arrowImage = new Image(Resources.getDrawable("ui-white-arrow-right"));
        arrowImage.setScaling(Scaling.fit);

        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
        segment.add(requirementLabel).width(REQUIRES_PILL_WIDTH).padBottom(10);

        Table pillAndArrow = new Table();
        pillAndArrow.add(arrowImage).size(35, 45).spaceRight(10);
        pillAndArrow.add(segment).width(REQUIRES_PILL_WIDTH).growY();

        Table container = new Table();
        // An empty expanding cell on the left pushes the arrow and pill to the right edge.
        container.defaults().expand().growY();
        container.add().left();
        container.add(pillAndArrow).right();

        return container;
    }

    @Override
    public void setData(ClanTierData data) {
        // Clearing first means a null tier leaves a blank row instead of the previous tier's data.
        setEmpty();
        if (data == null) return;

        tierBadge.setData(data);

        requirementLabel.format(data.getRequiredPoints());
    }

    @Override
    public void setEmpty() {
        tierBadge.setEmpty();
        requirementLabel.format(0);
    }

    public static class TierBadge extends Table {

        private final ILabel tierLabel;

        public TierBadge() {
            tierLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            tierLabel.setAlignment(Align.center);
            tierLabel.setEllipsis(true);

            setBackground(Resources.getDrawable("ui-payload-tier-bg"));

            // The label is 190 wide (266 - 76), which leaves margin inside the badge background.
            // Longer titles are cut off with an ellipsis.
            add(tierLabel).width(TIER_BADGE_WIDTH - 76).padBottom(8);
        }

        /**
         * data is not null-checked here. The outer setData returns on null before calling this.
         */
        public void setData(ClanTierData data) {
            CharSequence text = API.get(Localization.class).getTranslatedKey(data.getTitleKey());
            tierLabel.setText(text);
            tierLabel.setColor(data.getTitleColor());
        }

        public void setEmpty() {
            tierLabel.setText("");
            tierLabel.setColor(ColorLibrary.WHITE.getColor());
        }
    }
}
