/*
 * The avatar button and username box attached under the player top bar. It lays itself out once
 * with pack(), because it is added as a free actor and not as a table cell. Each frame it then
 * moves its own y so that its top edge stays at the parent's top. The username is read from save
 * data on updateData or on a username-changed event. The username cell can be swapped for another
 * actor and restored with null.
 */
package com.dralevia.zombieoutpost.ui.main.panels.top;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.CosmeticsNotificationsProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.MainPlayerAvatarWidget;

public class PlayerInfoTopPanelAttachmentWidget extends Table implements EventListener {

    public static final int USERNAME_SEGMENT_WIDTH = 265;
    /**
     * The avatar is created at field initialization, before the constructor body adds listeners
     * and notification registration to it.
     */
    private final MainPlayerAvatarWidget avatarWidget = new MainPlayerAvatarWidget();
    private final Table usernameWrapper;
    private final ILabel usernameLabel;

    private final Cell<Table> secondaryCell;

    public MainPlayerAvatarWidget getAvatarWidget() {
        return avatarWidget;
    }

    public PlayerInfoTopPanelAttachmentWidget() {
        // This listener keeps presses on the avatar from reaching actors underneath.
        avatarWidget.addListener(UIUtils.getTouchdownConsumeListener());
        avatarWidget.setPressedScale(0.95f);

        NotificationsManager.registerButton(CosmeticsNotificationsProvider.class, avatarWidget);


        usernameLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor());
        // The label is dynamic, centred and ellipsized, because usernames change at runtime and
        // long ones must be cut to fit the 90%-width cell.
        usernameLabel.setDynamic(true);
        usernameLabel.setAlignment(Align.center);
        usernameLabel.setEllipsis(true);


        usernameWrapper = new Table();

        Drawable usernameWrapperBG = Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#262525"));

        usernameWrapper.setBackground(usernameWrapperBG);

        usernameWrapper.pad(15, 15, 15, 15);

        // The label width is 90% of the wrapper's width, inside the wrapper's 15 padding on each
        // side.
        usernameWrapper.add(usernameLabel).growY().width(Value.percentWidth(0.9f, usernameWrapper));

        Table overlayTable = new Table();
        overlayTable.setFillParent(true);
        overlayTable.add().expand().bottom().left().padBottom(-100);

        padLeft(16).padRight(26).top();

        defaults().top().space(40);

        add(avatarWidget).size(170).padTop(20);
        // This cell is kept so setSecondaryWidget can replace its actor while keeping the 265 by
        // 60 size and the 48 top pad.
        secondaryCell = add(usernameWrapper).width(USERNAME_SEGMENT_WIDTH).height(60).padTop(48);

        addActor(overlayTable);

        // pack() gives the widget its preferred size, because a free child receives no size from
        // its parent's layout.
        pack();

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        Group parent = getParent();
        if(parent == null) return;

        // This keeps the widget's top aligned with the parent's top. For example, a 190-tall
        // widget (20 pad plus 170 avatar) in a 153-high parent gets y = -37 and overhangs the
        // bottom by 37.
        setY(parent.getHeight() - getHeight());
    }

    @EventHandler
    public void onUsernameChanged(UsernameChangedEvent event) {
        updateUsername();
    }

    private void updateUsername() {
        usernameLabel.setText(API.get(SaveData.class).get().getUsername());
    }

    public void updateData() {
        updateUsername();
        avatarWidget.updateData();
    }

    public void setSecondaryWidget (Actor actor) {
        if (actor == null) {
            // Null restores the username box. Cell.setActor removes the previous actor from the
            // table.
            secondaryCell.setActor(usernameWrapper);
        } else {
            secondaryCell.setActor(actor);
        }
    }

}
