/*
 * Pedestal content for one slot of a clan leaderboard. A spine backdrop sits behind a bobbing clan
 * flag, above a pedestal table with the rank icon, clan name, tag and progress. A namespace label
 * is shown only for the clan world feed. applyData with null shows the shadow placeholder and
 * blank text. With a clan row it fills the flag, tag and flag click handler; otherwise it clears
 * them, and then sets the name and progress. applyRankLayout picks a spine animation and a rank
 * icon size for each rank.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanTierFlagWidget;
import com.dralevia.zombieoutpost.leaderboard.data.ClanLeaderboardEntryData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ClanPedestalWidgetContent extends APedestalWidgetContent {

    private SpineActor spineActor;
    private ILabel clanNameLabel;

    private ILabel namespaceIdLabel;

    private ILabel tagLabel;
    private ClanTierFlagWidget flagWidget;
    private Container<Table> flagContainer;

    /**
     * Set in assemble and null before it, which applyRankLayout checks.
     */
    private Cell<?> rankIconCell;

    public ClanPedestalWidgetContent(ARealmLeaderboardPedestalWidget pedestalWidget) {
        super(pedestalWidget);
    }

    /**
     * Resting flag position, read once inside the posted runnable; the bob moves 10 units above
     * and below it.
     */
    private float baseX, baseY;

    // Runs after layout so the flag's resting position is known before the bobbing starts
    private void animateFlagWidget() {
        Gdx.app.postRunnable(() -> {

            // If the flag has no parent yet, this check fails and only this table is validated
            // before the position is read.
            if (flagWidget.getParent() instanceof Layout) {
                ((Layout) flagWidget.getParent()).validate();
            }
            validate();

            baseX = flagWidget.getX();
            baseY = flagWidget.getY();

            // Only y changes: one full bob takes 3.3 s, from baseY+10 down to baseY-10 and back.
            flagWidget.addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(baseX, baseY + 10f, 1.65f, Interpolation.sine),
                Actions.moveTo(baseX, baseY - 10f, 1.65f, Interpolation.sine)
            )));
        });
    }

    @Override
    protected void initialize() {
        super.initialize();

        clanNameLabel = Labels.make(GameFont.STROKED_22, Color.WHITE);
        clanNameLabel.setDynamic(true);
        namespaceIdLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#332a26"));
        tagLabel = Labels.make(GameFont.STROKED_24);

        flagWidget = new ClanTierFlagWidget();

        flagContainer = new Container<>();
        // fill makes the flag, or the shadow placeholder, stretch to the container's 327x334 cell.
        flagContainer.fill();

        // Posted from initialize, so the runnable runs after construction has finished.
        animateFlagWidget();
    }

    @Override
    protected void assemble() {
        Table namespaceIdLayout = new Table();

        // Overlaid on upperContentLayout as a loose actor, anchored to the bottom right with 88
        // bottom and 50 right padding.
        namespaceIdLayout.setFillParent(true);
        namespaceIdLayout.add(namespaceIdLabel).expand().bottom().padBottom(88f).right().padRight(50);

        Table rankDisplayLayout = new Table();
        rankDisplayLayout.defaults().expandX().left().space(5f);
        // Fixed 265x38 cell, so the clan name cannot widen the layout.
        rankDisplayLayout.add(clanNameLabel).size(265, 38);
        rankDisplayLayout.row();
        rankDisplayLayout.add(tagLabel);


        Table topContentTable = new Table();

        topContentTable.defaults().space(10f);
        // The cell is kept so applyRankLayout can resize the icon later; it starts at 97.
        rankIconCell = topContentTable.add(rankIcon).size(97);
        topContentTable.add(rankDisplayLayout);

        Table upperContentLayout = new Table();

        upperContentLayout.add(topContentTable).spaceBottom(60f).expandX();
        upperContentLayout.row();
        upperContentLayout.add(progressWidget);

        upperContentLayout.addActor(namespaceIdLayout);


        // Finally adding stuff to placeholder that could be affected by pedestal height
        pedestal = new Table();
        // With touch disabled the pedestal and its children get no hits, so presses there reach
        // this pressable table instead.
        pedestal.setTouchable(Touchable.disabled);
        pedestal.bottom().padBottom(15f);
        pedestal.add(upperContentLayout).growX();


        setPressedScale(0.97f);

        bottom();
        // Origin at the bottom centre, so any scaling of this table keeps its bottom edge in
        // place.
        setOrigin(Align.bottom);


        Table pedestalBackgroundSpine = constructFlagBackgroundSpineSegment();

        Table flagStackLayout = new Table();

        // Added before the flag container, so the spine is drawn beneath the flag and fills the
        // area without taking a cell.
        flagStackLayout.addActor(pedestalBackgroundSpine);
        flagStackLayout.add(flagContainer).size(327, 334);


        add(flagStackLayout).grow();
        row();
        // Kept so ARealmLeaderboardPedestalWidget.setPedestalHeight can change the pedestal
        // height.
        pedestalCell = add(pedestal).growX();
    }

    private Table constructFlagBackgroundSpineSegment() {
        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("guild-ranking-vfx");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        spineActor.setSpineScale(1.3f, 230, -75);


        Table pedestalBackgroundSpine = new Table();
        pedestalBackgroundSpine.setFillParent(true);

        pedestalBackgroundSpine.add(spineActor).grow();

        return pedestalBackgroundSpine;
    }

    public void setClanName(CharSequence displayName) {
        clanNameLabel.setText(displayName);
    }

    @Override
    public void applyData(RealmLeaderboardRowViewModel<?> data) {
        // A null model marks an empty slot.
        if (data == null) {
            setEmpty();
        }
        else {
            final Object rowData = data.getData();

            // Runs before the type check because it does its own feed and type checks.
            applyNamespaceLabel(rowData);
            if (rowData instanceof ClanLeaderboardEntryData) {
                ClanData clanData = ((ClanLeaderboardEntryData) rowData).getClanData();

                ClanTierData clanTierData = clanData.getTier();

                flagWidget.setData(clanData.getMeta().getClanFlagData(), clanTierData == null ? null : clanTierData.getId());
                // The clan id is read when the flag is clicked, and a null or empty id does
                // nothing.
                flagWidget.setOnClanFlagClick(() -> {
                    String clanId = clanData.getClanId();
                    if (clanId == null || clanId.isEmpty()) return;
                    ClansManager.showGuildInfo(clanId);
                });

                tagLabel.setText(ClanTagUtils.formatDisplay(clanData.getTag()));
                tagLabel.setColor(clanData.getClanTagData().getColor());
            }
            else {
                // Rows that carry no clan data clear the tag and the flag.
                tagLabel.setText("");
                flagWidget.setEmpty();
            }

            setClanName(data.getDisplayName());
            updateProgress(data.getProgress());

            // Puts the flag back in the container, replacing the shadow that setEmpty may have
            // left there.
            flagContainer.setActor(flagWidget);
        }
    }

    private void setNamespaceIdEmpty() {
        namespaceIdLabel.setText("");
        namespaceIdLabel.setVisible(false);
    }

    private void applyNamespaceLabel(Object rowData) {
        // Only the CLAN_WORLD feed shows the label. A clan row with a null namespace id still
        // shows the label, but empty.
        if (pedestalWidget.feed != RealmLeaderboardFeed.CLAN_WORLD) {
            setNamespaceIdEmpty();
            return;
        }

        if (!(rowData instanceof ClanLeaderboardEntryData)) {
            setNamespaceIdEmpty();
            return;
        }

        final ClanLeaderboardEntryData typedData = (ClanLeaderboardEntryData) rowData;
        final String namespaceId = typedData.getClanData().getNamespaceId();
        namespaceIdLabel.setText(namespaceId == null ? "" : namespaceId);
        namespaceIdLabel.setVisible(true);
    }

    @Override
    public void applyRankLayout(int rank) {
        if (rankIconCell == null) return;

        // Rank 1 plays "rank-1" with a 120 icon. Rank 2 uses a 97 icon with 5 bottom padding, and
        // rank 3 uses 97 with -2. Any other rank, such as 4, reuses "rank-3" with no padding.
        if (rank == 1) {
            spineActor.playAnimation("rank-1");
            rankIconCell.size(120).padBottom(5);
        }
        else if (rank == 2) {
            spineActor.playAnimation("rank-2");
            rankIconCell.size(97).padBottom(5);
        }
        else if (rank == 3) {
            spineActor.playAnimation("rank-3");
            rankIconCell.size(97).padBottom(-2);
        }
        else {
            spineActor.playAnimation("rank-3");
            rankIconCell.size(97).padBottom(0);
        }
    }

    private void setEmpty() {
        flagWidget.setEmpty();
        // The shadow placeholder replaces the flag, and progress is reset to "0".
        flagContainer.setActor(shadowWrapper);

        setClanName("");
        setNamespaceIdEmpty();
        updateProgress("0");
    }

}
