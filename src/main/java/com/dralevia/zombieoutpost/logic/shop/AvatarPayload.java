/*
 * Reward payload that unlocks a player avatar named by the XML element text. silentGrant performs
 * the unlock through MissionsManager and fires analytics, and grantReward plays a single-icon
 * flyout toward the top-panel avatar widget. The display getters look the name up in GameData's
 * avatar map on each call. Those getters and has() throw NoSuchElementException for a name missing
 * from the map, so the payload should only name avatars GameData knows before it is displayed.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.AvatarUnlockAnalyticsEvent;
import com.dralevia.zombieoutpost.events.missions.AvatarUnlockEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainPlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.entities.AvatarFlyoutEntity;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;

import java.util.NoSuchElementException;

public class AvatarPayload extends ARewardPayload {

    private String name;

    public String getName() {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    @Override
    public void loadFrom (XmlReader.Element xml) {
        super.loadFrom(xml);
        name = xml.getText();
    }

    @Override
    public void silentGrant() {
        // The unlock is requested for any name; only the analytics event depends on GameData
        // recognising the avatar.
        API.get(MissionsManager.class).unlockAvatar(name);
        if (GameData.isAvatarValid(name)) {
            AvatarUnlockAnalyticsEvent.fire(name, origin, originType);
        }
    }

    @Override
    public void grantReward (Runnable onComplete) {
        // Without a source actor nothing animates, but the callback below still runs.
        if (sourceActor != null) {
            final MainPlayerAvatarWidget targetWidget = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel().getAvatarWidget();
            final AvatarData avatarData = GameData.get().getAvatarMap().get(name);
            // An unknown avatar skips the flyout here without error, unlike the getters below,
            // which throw.
            if (avatarData != null) {
                // This is one 150 by 150 entity with zero random offset, flying from the reward's
                // actor to the avatar widget.
                FlyOutSystem.execute(
                        FlyOutSystem.make()
                                .size(150, 150)
                                .entityGenerator(() -> AvatarFlyoutEntity.make(avatarData))
                                .sourceActor(sourceActor)
                                .targetActor(targetWidget)
                                .count(1)
                                .randomOffset(0)
                );
            }
        }

        // onComplete may be null.
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public Drawable getIcon () {
        final AvatarData avatarData = GameData.get().getAvatarMap().get(name);
        if (avatarData == null) {
            throw new NoSuchElementException("avatar data not found for name: " + name);
        }

        return avatarData.getIcon();
    }

    @Override
    public CharSequence getTitle () {
        final AvatarData avatarData = GameData.get().getAvatarMap().get(name);
        if (avatarData == null) {
            throw new NoSuchElementException("avatar data not found for name: " + name);
        }

        return avatarData.getTitle();
    }

    @Override
    public String getMiniText () {
        final AvatarData avatarData = GameData.get().getAvatarMap().get(name);
        if (avatarData == null) {
            throw new NoSuchElementException("avatar data not found for name: " + name);
        }

        return avatarData.getTitle();
    }

    @Override
    public Drawable getMiniDrawable () {
        final AvatarData avatarData = GameData.get().getAvatarMap().get(name);
        if (avatarData == null) {
            throw new NoSuchElementException("avatar data not found for name: " + name);
        }

        return avatarData.getIcon();
    }

    /**
     * Ownership is read from the unlocked flag on the avatar's own data.
     */
    @Override
    public boolean has () {
        final AvatarData avatarData = GameData.get().getAvatarMap().get(name);
        if (avatarData == null) {
            throw new NoSuchElementException("avatar data not found for name: " + name);
        }

        return avatarData.isUnlocked();
    }

    @Override
    public Class<? extends Event> getChangeEvent () {
        return AvatarUnlockEvent.class;
    }

    @Override
    public String getPayloadName () {
        // The payload name is the avatar name itself, not a fixed type string.
        return name;
    }

}
