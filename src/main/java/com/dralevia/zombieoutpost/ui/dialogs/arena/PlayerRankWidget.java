/*
 * Builds a pressable rounded row showing a player's place, avatar and name. A hidden border
 * overlay can be switched on to mark an entry. Places 1 to 3 get their own background color and
 * icon in the place cell; other places get a default color and a number label, capped at "1000+".
 * Subclasses extend the info column through constructInfoLabels, which runs inside the constructor
 * before the place label, border and cells are assigned.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerCharacterAvatarWidget;

public class PlayerRankWidget extends PressableTable {

    private Image borderImg;
    protected Cell<?> playerNameCell;
    protected Label playerNameLabel;
    protected final PlayerCharacterAvatarWidget avatarWidget;
    protected final ILabel placeLabel;
    private final Table border;
    protected final Cell<?> placeCell;
    protected final Cell<PlayerCharacterAvatarWidget> iconCell;


    public PlayerCharacterAvatarWidget getAvatarWidget() {
        return avatarWidget;
    }

    public Cell<PlayerCharacterAvatarWidget> getIconCell() {
        return iconCell;
    }


    public Cell<?> getPlaceCell() {
        return placeCell;
    }

    public ILabel getPlaceLabel() {
        return placeLabel;
    }


    public Cell<?> getPlayerNameCell() {
        return playerNameCell;
    }

    public PlayerRankWidget(GameFont playerPlaceFont) {
        super();

        setPressedScale(1f);

        setBackground(Squircle.SQUIRCLE_35.getDrawable());

        left();

        avatarWidget = new PlayerCharacterAvatarWidget();

        Table playerInfoTable = new Table();
        // Runs before placeLabel, border and the cells are set, so an override must not touch
        // those fields.
        constructInfoLabels(playerInfoTable);

        placeLabel = Labels.make(playerPlaceFont, ColorLibrary.WHITE.getColor());
        placeLabel.setAlignment(Align.center);


        border = constructBorderWrapper();
        border.setVisible(false);

        // Left empty until setPlace puts a label or an icon in it.
        placeCell = add().size(130f).padLeft(18f);

        iconCell = add(avatarWidget).size(150f, 144f).spaceLeft(15f);
        add(playerInfoTable).spaceLeft(25f).expandY();

        // Added as a free actor, not a cell. Fill parent stretches it over the whole row.
        addActor(border);
    }

    private Table constructBorderWrapper() {
        Table table = new Table();

        borderImg = new Image(Resources.getDrawable("ui/ui-white-squircle-border-thick-25"));
        // Input passes through the overlay, so presses reach the row beneath.
        table.setTouchable(Touchable.disabled);

        // The negative pad makes the border image reach 1 unit past the row's edges on each side.
        table.pad(-1f);
        table.add(borderImg).grow();

        table.setFillParent(true);

        return table;
    }

    protected void constructInfoLabels(Table root) {
        playerNameLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#534e49"));
        playerNameLabel.setAlignment(Align.left);

        root.top().left();

        playerNameCell = root.add(playerNameLabel).growX();
    }

    public void disableAvatarClickable() {
        avatarWidget.setOnClick(null);
    }

    public void setBackgroundColor(Color color) {
        setBackground(Squircle.SQUIRCLE_25.getDrawable(color));
    }

    public void setOwnView() {
        setBackgroundColor(Color.valueOf("#e0b799"));
        setBorder(Color.valueOf("#9e7c63"));
    }

    public void setUsername(String name) {
        playerNameLabel.setText(name);
    }

    public void setBorder(Color borderColor) {
        border.setVisible(true);
        borderImg.setDrawable(Resources.getDrawable("ui/ui-white-squircle-border-thick-25", borderColor));
        // Scene2d clamps the index to the child count, so 1000 moves the border to the end and
        // draws it over the other children.
        border.setZIndex(1000);
    }

    public void hideBorder() {
        border.setVisible(false);
    }


    public void setPlace(int place) {
        // Every branch replaces the background, so a reused row loses an earlier place color or
        // own-view color. The border overlay is left as it was.
        switch (place) {
            case 1:
                setBackgroundColor(Color.valueOf("#ffbb4b"));
                setImgForPlace(1);
                break;
            case 2:
                setBackgroundColor(Color.valueOf("#88b7d8"));
                setImgForPlace(2);
                break;
            case 3:
                setBackgroundColor(Color.valueOf("#f6966f"));
                setImgForPlace(3);
                break;
            default:
                setBackgroundColor(getDefaultBackgroundColor());
                setPlaceText(place);
        }
    }

    protected Color getDefaultBackgroundColor() {
        return Color.valueOf("#aeb8ae");
    }

    protected void setPlaceText(int place) {
        placeCell.setActor(placeLabel);
        // A place of 0, or 1000 and above, shows "1000+". For example, 1500 shows "1000+" and 999
        // shows "999".
        if(place >= 1000 || place == 0) {
            placeLabel.setText("1000+");
        } else {
            placeLabel.setText(place);
        }
    }

    protected void setImgForPlace(int place) {
        // The icon path is built from the place number. For example, 2 gives
        // "ui/icons/arena/ui-arena-2-icon". Each call creates a new image.
        Drawable drawable = Resources.getDrawable("ui/icons/arena/ui-arena-" + place + "-icon");
        Image placeImg = new Image(drawable);
        placeImg.setScaling(Scaling.fit);
        placeCell.setActor(placeImg);
    }
}
