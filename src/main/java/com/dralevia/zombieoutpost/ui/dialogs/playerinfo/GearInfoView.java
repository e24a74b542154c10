/*
 * Builds the shared layout of a player info panel as a scene2d Table and fills it from an
 * IPlayerInfoData. The constructor runs initComponents and then assemble. initComponents builds a
 * general segment (username bar, character view and avatar overlay) and two subclass-filled
 * tables, and assemble, written by each subclass, places them. setData stores the data and hands
 * its general part to setGeneralData. setGeneralData fills the labels and widgets and then calls
 * the abstract setCharacter, which subclasses use to dress the character from this.data.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.IPlayerInfoData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OnlineWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public abstract class GearInfoView extends Table {

    protected ILabel usernameLabel;
    protected CharacterEquippedWidget spineActor;
    protected IPlayerInfoData data;

    protected PlayerAvatarWidget avatarWidget;
    private TitleWidget titleWidget;

    protected Table generalInfoSegment;
    protected Table advancedInfoSegment;
    protected Table userInfoSegment;

    private OnlineWidget onlineWidget;
    protected Table wrapper;

    /**
     * These defaults apply to every row a subclass adds in assemble, so each segment grows
     * horizontally with 32 units between rows. initComponents has to run first because assemble
     * places the tables it builds. Both calls happen inside this constructor, before any subclass
     * constructor body or subclass field initializer runs.
     */
    public GearInfoView () {
        pad(40, 30, 30, 30).defaults().growX().space(32);
        initComponents();
        assemble();
    }

    /**
     * Subclasses that override this call super first, so these three tables exist before they
     * build their own parts.
     */
    public void initComponents () {
        generalInfoSegment = constructGeneralInfoSegment();
        advancedInfoSegment = constructAdvancedInfoSegment();
        userInfoSegment = constructAdditionalGeneralUserInfoSegment();
    }

    /**
     * The username bar sits above a fixed 402 by 380 character area. The avatar overlay is added
     * as a free fill-parent actor, not into a cell, so it spans the whole segment over the
     * laid-out cells and takes no layout space.
     */
    protected Table constructGeneralInfoSegment () {
        Table characterSegment = constructCharacterSegment();
        Table usernameSegment = constructUsernameSegment();
        Table avatarOverlay = constructAvatarOverlay();

        Table table = new Table();
        table.defaults().space(30).bottom();
        table.setBackground(Resources.getDrawable("ui-player-preview-bg"));
        table.add(usernameSegment).minWidth(400);
        table.row();
        table.add(characterSegment).size(402, 380);

        table.addActor(avatarOverlay);

        return table;
    }

    private Table constructUsernameSegment () {
        // The label and online widget are created empty here; setGeneralData fills them.
        usernameLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#49403d"));
        onlineWidget = new OnlineWidget();
        Table table = new Table();
        table.pad(10, 25, 10, 25);
        table.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(ColorLibrary.WHITE.getColor()));

        table.add(usernameLabel);
        table.add(onlineWidget).size(40).spaceLeft(20);


        return table;
    }

    /**
     * Each cell expands, so its left/top or left/bottom alignment pushes the avatar into the
     * top-left corner and the title into the bottom-left corner, 45 units in from the edge.
     */
    private Table constructAvatarOverlay () {
        Table plateSegment = new Table();
        plateSegment.pad(45);
        plateSegment.setFillParent(true);

        this.avatarWidget = new PlayerAvatarWidget();
        this.titleWidget = new TitleWidget();

        // With touch disabled, taps on the avatar go to whatever lies beneath it.
        this.avatarWidget.setTouchable(Touchable.disabled);

        plateSegment.add(avatarWidget).size(155).expand().left().top();
        plateSegment.row();
        plateSegment.add(titleWidget).expand().left().bottom();

        return plateSegment;
    }

    /**
     * The subclass hook runs during construction, before the rest of the subclass's own
     * initComponents.
     */
    protected Table constructAdditionalGeneralUserInfoSegment () {
        Table table = new Table();


        initAdditionalGeneralUserInfoSegment(table);

        return table;
    }

    protected Table constructAdvancedInfoSegment () {
        Table table = new Table();
        initAdvancedInfoSegment(table);
        return table;
    }

    /**
     * The character widget sits in a fill-parent wrapper and is anchored to the bottom. It
     * therefore follows whatever size the parent cell gives this table instead of setting that
     * size itself.
     */
    protected Table constructCharacterSegment () {
        spineActor = new CharacterEquippedWidget("character");
        spineActor.invalidateHierarchy();

        wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.add(spineActor).expandY().bottom(). padBottom(10);
        wrapper.toFront();

        Table table = new Table();
        table.addActor(wrapper);

        return table;
    }

    protected abstract void initAdditionalGeneralUserInfoSegment (Table table);

    protected abstract void initAdvancedInfoSegment (Table table);

    public abstract void assemble ();

    /**
     * data is stored before setGeneralData because subclass setCharacter reads gear from
     * this.data, not from its argument.
     */
    public void setData(IPlayerInfoData data) {
        this.data = data;
        PlayerGeneralData generalData = data.getGeneralData();

        setGeneralData(generalData);
    }

    /**
     * Every widget used here is built in initComponents, so this must not run before construction
     * has finished.
     */
    public void setGeneralData (PlayerGeneralData data) {
        usernameLabel.setText(data.getUsername());

        avatarWidget.setData(data);
        onlineWidget.setData(data.getUserId());
        titleWidget.setData(data.getTitleName());

        setCharacter(data);
    }

    public abstract void setCharacter(PlayerGeneralData data);


}
