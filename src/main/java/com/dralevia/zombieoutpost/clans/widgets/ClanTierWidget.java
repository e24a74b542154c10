/*
 * Shows a clan tier's translated title in a single label, tinted with that tier's title colour.
 * setData always clears the widget through setEmpty first, copies the given tier id into the
 * widget's own data object, and looks the tier up in the clans game data. Only when every step
 * succeeds is the label filled, so a null input, a blank id or an unknown tier all leave empty
 * white text.
 */
package com.dralevia.zombieoutpost.clans.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanTierWidget extends Table implements IDataContainer<ClanTierWidgetData> {

    /**
     * The widget keeps its own copy, filled by setFrom, so later changes to the caller's object do
     * not reach it.
     */
    private final ClanTierWidgetData data = new ClanTierWidgetData();

    private final ILabel tierLabel;

    public ClanTierWidget(GameFont font) {
        tierLabel = Labels.make(font, ColorLibrary.WHITE.getColor());
        add(tierLabel).growX().right();
    }

    public ClanTierWidget() {
        this(GameFont.STROKED_24);
    }

    @Override
    public void setData(ClanTierWidgetData data) {
        setEmpty();

        if (data == null) {
            return;
        }

        this.data.setFrom(data);

        String tierId = this.data.getTierId();
        if (tierId == null || tierId.isEmpty()) {
            return;
        }

        // An unknown id returns null here, and the widget stays in the empty state that setEmpty
        // set above.
        ClanTierData tierData = GameData.get().getClansGameData().getTierDataById(tierId);
        if (tierData == null) {
            return;
        }

        Localization localization = API.get(Localization.class);
        // If no Localization service is registered, the title falls back to empty text, but the
        // tier colour is still applied below.
        CharSequence tierTitle = localization == null
                ? ""
                : localization.getTranslatedKey(tierData.getTitleKey());
        tierLabel.setText(tierTitle);
        tierLabel.setColor(tierData.getTitleColor());
    }

    @Override
    public void setEmpty() {
        tierLabel.setText("");
        tierLabel.setColor(ColorLibrary.WHITE.getColor());
        data.reset();
    }
}
