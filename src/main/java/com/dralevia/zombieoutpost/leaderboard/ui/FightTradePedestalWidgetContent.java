/*
 * Pedestal entry for a top-ranked player on a fight or trade leaderboard, made of a username, a
 * character area and a base that holds the rank icon, progress and title. applyData takes a row
 * view model and, when it is present, shows the spine-built character area and calls
 * updateCharacter. updateCharacter gets the full player record for the feed and rank from the
 * leaderboard manager and dresses the character by feed type: POWER shows military gear with drone
 * and pet overlays, and LEVEL shows peaceful gear only. A missing view model or player record
 * shows shadowWrapper instead.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerInfoData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardManager;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.DroneSpine;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public class FightTradePedestalWidgetContent extends APedestalWidgetContent {
    /**
     * Built once in initialize and reused; it takes turns with shadowWrapper as the actor of
     * characterContainer.
     */
    protected Table spineWrapper;
    protected ILabel usernameLabel;
    protected DroneSpine droneSpine;
    protected SpineActor petSpine;
    protected Table characterLoadouts;
    protected TitleWidget titleWidget;
    protected CharacterEquippedWidget characterWidget;
    protected Container<Table> characterContainer;

    public CharacterEquippedWidget getCharacterWidget() {
        return characterWidget;
    }

    public FightTradePedestalWidgetContent(ARealmLeaderboardPedestalWidget widget) {
        super(widget);
    }

    @Override
    protected void initialize() {
        super.initialize();
        usernameLabel = Labels.make(GameFont.STROKED_28, Color.WHITE);
        usernameLabel.setAlignment(Align.center);
        // Together with the 470 width given in assemble, a long name is shortened with an ellipsis
        // instead of widening the pedestal.
        usernameLabel.setEllipsis(true);
        spineWrapper = constructSpine();
        characterContainer = new Container<>();
        characterContainer.fill();
        titleWidget = new TitleWidget(ARealmLeaderboardPedestalWidget.TITLE_FONT);
    }

    @Override
    protected void assemble() {
        Table headLine = new Table();
        headLine.defaults().space(20f);
        headLine.add(rankIcon).size(93);
        headLine.add(progressWidget);
        Table titleStuff = new Table();
        titleStuff.defaults().space(22f);
        titleStuff.add(headLine);
        titleStuff.row();
        titleStuff.add(titleWidget).height(60).padLeft(40);

        pedestal = new Table();
        // The pedestal table and its children take no touch input.
        pedestal.setTouchable(Touchable.disabled);
        pedestal.bottom().padBottom(35f);
        pedestal.add(titleStuff).growX();

        setPressedScale(0.97f);

        // With the origin at the bottom edge, any scaling of this widget stays anchored to its
        // base.
        this.bottom().setOrigin(Align.bottom);

        add(usernameLabel).padBottom(30f).width(470);
        row();
        add(characterContainer).minHeight(250);
        row();
        pedestalCell = add(pedestal).growX();

        // Moves the label last in draw order so that overlapping actors are drawn under it.
        usernameLabel.toFront();
    }

    private Table constructSpine() {
        droneSpine = new DroneSpine();
        droneSpine.setSpineScale(0.8f, 0, -170);
        petSpine = new SpineActor();
        petSpine.setFromAssetRepository("character-pets");
        petSpine.addAnimation("idle", true);
        petSpine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        petSpine.setSpineScale(150f, 0, 0);

        characterLoadouts = new Table();
        // The drone and pet table fills the container as a free actor that is added before the
        // character, so it is drawn behind it. The drone sits top-right and the pet below it, and
        // both are pushed outward by negative right padding.
        characterLoadouts.setFillParent(true);
        characterLoadouts.add(droneSpine).expand().top().right().padRight(-60f);
        characterLoadouts.row();
        characterLoadouts.add(petSpine).right().padRight(-130f);

        // After the character is drawn, the texture cache of the batch is cleared, but only when
        // the batch is the multi-texture type.
        characterWidget = new CharacterEquippedWidget("character") {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);

                if (batch instanceof PolygonSpriteBatchMultiTextureMULTIBIND) {
                    ((PolygonSpriteBatchMultiTextureMULTIBIND) batch).clearOutTextureCache();
                }

            }
        };


        Table container = new Table();
        container.addActor(characterLoadouts);
        container.add(characterWidget).expandY().bottom().padBottom(-60f);

        return container;
    }

    @Override
    public void applyData(RealmLeaderboardRowViewModel<?> viewModel) {
        // A null view model resets the pedestal to its empty look through setEmpty.
        if (viewModel == null) {
            setEmpty();
            return;
        }

        // spineWrapper is set first, and updateCharacter may replace it with shadowWrapper when no
        // player record exists for this rank.
        this.characterContainer.setActor(spineWrapper);
        updateCharacter(pedestalWidget.feed, viewModel.getRank());
        updateProgress(viewModel.getProgress());

        // The title is shown only when the row data is PlayerGeneralData; any other data type
        // clears it.
        Object data = viewModel.getData();
        PlayerGeneralData generalData = null;
        if (data instanceof PlayerGeneralData) {
            generalData = (PlayerGeneralData) data;
        }

        titleWidget.setData(generalData != null ? generalData.getTitleName() : null);
        setUsername(viewModel.getDisplayName());
    }

    public void updateCharacter(RealmLeaderboardFeed feed, int rank) {
        // The pet tracks, skin, slots, character padding and overlay visibility are reset before
        // the lookup so nothing from a previous player carries over; only the POWER branch shows
        // the overlays again.
        this.petSpine.getState().clearTracks();
        this.petSpine.getSkeleton().setSkin((Skin) null);
        this.petSpine.getSkeleton().setSlotsToSetupPose();
        this.characterWidget.padLeft(0f);
        characterLoadouts.setVisible(false);

        var leaderboardManager = API.get(RealmLeaderboardManager.class);
        PlayerInfoData playerData = leaderboardManager.getTopUserDataByRank(feed, rank);
        if (playerData == null || playerData.getGeneralData() == null) {
            this.characterContainer.setActor(this.shadowWrapper);
            return;
        }

        String playerCharacterName = playerData.getGeneralData().getCharacterName();
        // Feed types other than POWER and LEVEL leave the character widget as it was and keep the
        // overlays hidden.
        switch (feed.getType()) {
            case POWER: {
                PlayerMilitaryData militaryGearData = playerData.getMilitaryGearData();
                ItemLoadoutSaveData<MilitaryGear> equippedGear = militaryGearData.getMilitaryGearSaveData()
                        .getCurrentLoadout();
                this.characterWidget.updateWithOwnedCharacterData(playerCharacterName, equippedGear);
                this.droneSpine.setData(militaryGearData.getDronesSaveData().getLoadouts().getCurrentLoadout());
                // Slot 0 of the current pet loadout holds the pet skin. When it is null the pet
                // keeps no skin and the character keeps 0 padding; when a pet is present, the
                // character moves 140 units left to make room.
                String slottedPetSkin = militaryGearData.getPetsSaveData().getCurrentLoadout().getSlot(0);
                if (slottedPetSkin != null) {
                    this.petSpine.getSkeleton().setSkin(slottedPetSkin);
                    // Idle is added again because the pet's tracks were cleared at the start of
                    // this method.
                    this.petSpine.addAnimation("idle", true);
                    this.characterWidget.padLeft(-140f);
                }
                characterLoadouts.setVisible(true);
                break;
            }
            case LEVEL: {
                IntMap<ItemSaveData> peacefulGear = playerData.getPeacefulGearData().getEquippedPeacefulGear();
                this.characterWidget.updateForTradeGear(peacefulGear, playerCharacterName);
                break;
            }
        }
    }

    public void setUsername(CharSequence username) {
        this.usernameLabel.setText(username);
    }

    private void setEmpty() {
        this.characterContainer.setActor(this.shadowWrapper);
        this.titleWidget.setData(null);
        this.setUsername("");
        // The progress value is passed as the string "0", the same form the row view model
        // supplies.
        this.updateProgress("0");
    }
}
