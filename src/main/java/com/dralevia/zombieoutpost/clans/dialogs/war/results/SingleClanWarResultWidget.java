/*
 * Card for one clan in a war result, showing its name, server, flag, and tier title stacked
 * vertically. setData always clears the card first, then fills it from a nested Data bean. The
 * clan id from that data is kept so that pressing the flag opens that clan's info, and clearing
 * the id disables that action. When tier data is absent, the tier label stays blank in its default
 * colour.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class SingleClanWarResultWidget extends Table implements IDataContainer<SingleClanWarResultWidget.Data> {

    private final ILabel clanNameLabel;
    private final ILabel serverNameLabel;
    private final ClanFlagWidget clanFlagWidget;
    private final ILabel tierLabel;
    /**
     * Set only through setData; null while the card is empty.
     */
    private String clanId;

    public SingleClanWarResultWidget() {
        clanNameLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#f1c866"));
        clanNameLabel.setAlignment(Align.center);

        serverNameLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#f4e7de"));
        serverNameLabel.setAlignment(Align.center);

        clanFlagWidget = new ClanFlagWidget();
        clanFlagWidget.setPressedScale(0.97f);
        // The handler reads clanId at click time, so it always targets the clan currently shown.
        // With no id, or an empty one, the press does nothing.
        clanFlagWidget.setOnClick(() -> {
            if (clanId != null && !clanId.isEmpty()) {
                ClansManager.showGuildInfo(clanId);
            }
        });

        tierLabel = Labels.make(GameFont.STROKED_28);
        tierLabel.setAlignment(Align.center);
        Table tierLabelWrapper = new Table();
        // The tier title sits on a semi-transparent dark rounded background; its side paddings
        // keep the pill wider than short titles.
        tierLabelWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000050")));
        tierLabelWrapper.add(tierLabel).padLeft(55).padRight(55).padBottom(10);

        padTop(41).padBottom(44);

        // The name gets a fixed 350 by 37 box, so long names are constrained to that width rather
        // than widening the card.
        add(clanNameLabel).size(350, 37).row();
        add(serverNameLabel).spaceTop(20).row();
        add(clanFlagWidget).size(260, 281).row();
        add(tierLabelWrapper);
    }

    @Override
    public void setData(Data data) {
        // Clearing first means any field missing from the new data, and the tier when tierData is
        // null, shows as blank instead of keeping the previous clan's values.
        setEmpty();

        if (data == null) return;

        this.clanId = data.getClanId();
        clanNameLabel.setText(data.getClanName());
        serverNameLabel.setText(data.getServerName());
        clanFlagWidget.setClanFlagData(data.getClanFlagData());

        ClanTierData clanTierData = data.getTierData();
        // Without tier data, the name, server, and flag are shown but the tier keeps the blank
        // text and default colour set by setEmpty.
        if (clanTierData == null) return;

        // The tier title is stored as a localization key and is translated here through the
        // engine's Localization service each time data is set.
        tierLabel.setText(API.get(Localization.class).getTranslatedKey(clanTierData.getTitleKey()));
        tierLabel.setColor(clanTierData.getTitleColor());
    }

    @Override
    public void setEmpty() {
        clanId = null;

        clanNameLabel.setText("");
        serverNameLabel.setText("");
        clanFlagWidget.setEmpty();

        tierLabel.setText("");
        // Restores the default tier colour, since setData may have replaced it with a
        // tier-specific one.
        tierLabel.setColor(Color.valueOf("#f4e7de"));
    }

    /**
     * Plain bean describing one clan side. It is read only by setData, which copies its values
     * into the widget's labels and flag.
     */
    public static class Data {
        private String clanId;
        private String clanName;
        private String serverName;
        private ClanFlagData clanFlagData;
        private ClanTierData tierData;

        public Data() {
        }

        public String getClanId() {
            return clanId;
        }

        public void setClanId(String clanId) {
            this.clanId = clanId;
        }

        public String getClanName() {
            return clanName;
        }

        public void setClanName(String clanName) {
            this.clanName = clanName;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public ClanFlagData getClanFlagData() {
            return clanFlagData;
        }

        public void setClanFlagData(ClanFlagData clanFlagData) {
            this.clanFlagData = clanFlagData;
        }

        public ClanTierData getTierData() {
            return tierData;
        }

        public void setTierData(ClanTierData tierData) {
            this.tierData = tierData;
        }

        /**
         * Names reset to empty strings while the id and nested data reset to null. Applying an
         * emptied Data therefore shows blank labels and the empty state of the flag widget.
         */
        public void setEmpty() {
            clanId = null;
            clanName = "";
            serverName = "";
            clanFlagData = null;
            tierData = null;
        }
    }
}
