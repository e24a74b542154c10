/*
 * Builds and fills one clan leaderboard row: rank, tier flag, clan name and tag, a power value
 * and, for the world feed only, a namespace line under the power. initialize creates the extra
 * widgets, and assemble arranges them together with the base class's rank, name and progress
 * parts. setFeed decides whether the namespace line is shown. It has to be called before
 * applyData, because applyData reads the stored feed to fill that line and adjust the padding.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanTierFlagWidget;
import com.dralevia.zombieoutpost.leaderboard.data.ClanLeaderboardEntryData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.ui.ALeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardProgressWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.LeaderboardPowerWidget;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class ClanLeaderboardRowContent extends ALeaderboardRowContent {

    private ClanTierFlagWidget flagWidget;

    private ILabel namespaceIdLabel;

    private Container<ILabel> namespaceIdLabelContainer;

    private ILabel tagLabel;

    /**
     * Kept so that applyData can change the top padding of the power widget for each feed.
     */
    private Cell<ARealmLeaderboardProgressWidget> progressWidgetCell;

    /**
     * Null until setFeed is called; any value other than CLAN_WORLD, null included, is treated as
     * a non-world row.
     */
    private RealmLeaderboardFeed feed;

    public ClanLeaderboardRowContent () {
        super(new LeaderboardPowerWidget());
    }

    @Override
    protected void initialize () {
        // The base initialization runs first so that its widgets exist before assemble uses them.
        super.initialize();
        flagWidget = new ClanTierFlagWidget();
        namespaceIdLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4d3d35"));
        namespaceIdLabelContainer = new Container<>();
        namespaceIdLabelContainer.fillX();
        tagLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#4d3d35"));
    }

    @Override
    protected void assemble () {
        // These defaults are set before the adds below, so both the power cell and the namespace
        // cell expand and align right.
        progressSegment.defaults().expandX().right();
        progressWidgetCell = progressSegment.add(progressWidget).padRight(52f).padLeft(125f).expand();
        progressSegment.row();
        // This cell is always present; the container simply holds no actor on non-world rows.
        progressSegment.add(namespaceIdLabelContainer).padRight(40f);


        Table infoTable = constructClanNameTagWrapper();
        defaults().space(40f);
        // Cells are added left to right: the progress block, then rank, then flag, then the name
        // and tag table, which takes the remaining width.
        UIUtils.wrap(progressSegment, this).width(500f).pad(8f).right().fillY();
        add(rankWidgetWrapper).size(210f, 204f);
        add(flagWidget).size(202f, 203f);
        add(infoTable).expandX().left();

        bringBorderFront();
    }

    private Table constructClanNameTagWrapper () {
        Table infoTable = new Table();
        infoTable.defaults().expandX().left().space(10f);
        infoTable.add(nameLabel).size(350f, 42f);
        infoTable.row();
        infoTable.add(tagLabel);
        return infoTable;
    }

    /**
     * Pooled rows can move between feeds, so this both shows or hides the namespace label and
     * clears any text left from a world row.
     */
    public void setFeed (RealmLeaderboardFeed feed) {
        this.feed = feed;
        namespaceIdLabelContainer.setActor(feed == RealmLeaderboardFeed.CLAN_WORLD ? namespaceIdLabel : null);
        if(feed != RealmLeaderboardFeed.CLAN_WORLD) {
            namespaceIdLabel.setText("");
        }
    }

    public void applyData(RealmLeaderboardRowViewModel<?> viewModel) {
        // A null view model blanks the row instead of failing.
        if(viewModel == null) {
            setEmptyData();
            return;
        }
        setRank(viewModel.getRank());
        setDisplayName(viewModel.getDisplayName());
        setProgress(viewModel.getProgress());

        Object entryData = viewModel.getData();
        // For data that is not clan data, rank, name and progress are still set, but the flag is
        // emptied and the method returns before it touches the tag or the namespace.
        if(!(entryData instanceof ClanLeaderboardEntryData)) {
            flagWidget.setEmpty();
            return;
        }

        ClanData clanData = ((ClanLeaderboardEntryData) entryData).getClanData();
        ClanTierData clanTierData = clanData.getTier();
        // A clan with no tier passes a null tier id to the flag.
        flagWidget.setData(clanData.getMeta().getClanFlagData(), clanTierData == null ? null : clanTierData.getId());
        // The click handler is replaced on every apply and captures this row's clan, so a reused
        // row opens the clan it currently shows; a null or empty id does nothing.
        flagWidget.setOnClanFlagClick(() -> {
            String clanId = clanData.getClanId();
            if(clanId == null || clanId.isEmpty()) return;
            ClansManager.showGuildInfo(clanId);
        });

        tagLabel.setText(ClanTagUtils.formatDisplay(clanData.getTag()));
        tagLabel.setColor(clanData.getClanTagData().getColor());

        // World rows show the namespace, or an empty string when it is null, and push the power
        // widget down by 45. Other rows reset the padding to 0, because a pooled row may keep the
        // padding from its last use.
        if(feed == RealmLeaderboardFeed.CLAN_WORLD) {
            String namespaceId = clanData.getNamespaceId();
            namespaceIdLabel.setText(namespaceId == null ? "" : namespaceId);
            progressWidgetCell.padTop(45f);
        } else {
            progressWidgetCell.padTop(0f);
        }

    }

    /**
     * Blanks rank, name, progress, flag and namespace text; the tag label is left as it was.
     */
    protected void setEmptyData() {
        setRank("");
        setDisplayName("");
        setProgress("");
        flagWidget.setEmpty();
        namespaceIdLabel.setText("");
    }
}
