/*
 * Reward payload that unlocks a playable character named by the XML element text. silentGrant
 * unlocks it through MissionsManager and fires analytics for both the character and the avatar
 * that GameData derives from its name, and grantReward plays a flyout toward the top-panel avatar
 * widget. The display getters read GameData's character map and throw for unknown names. has()
 * instead checks the saved list of unlocked characters, and the count is always one.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.AvatarUnlockAnalyticsEvent;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockAnalyticsEvent;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainPlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.entities.CharacterFlyoutEntity;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;

import java.util.NoSuchElementException;

public class CharacterPayload extends ARewardPayload {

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
        String text = xml.getText();
        // An element with no text falls back to the "mason" character.
        name = text != null ? text : "mason";
    }

    @Override
    public void silentGrant() {
        // The unlock is requested for any name; analytics fire only when GameData knows the
        // character.
        API.get(MissionsManager.class).unlockCharacter(name);
        if (GameData.isCharacterValid(name)) {
            CharacterUnlockAnalyticsEvent.fire(name, origin, originType);
            // The avatar name is derived from the character name, and its event fires only when
            // that avatar is valid too, so one grant can report two unlocks.
            final String avatar = GameData.getAvatarNameFromCharacterName(name);
            if (GameData.isAvatarValid(avatar))
                AvatarUnlockAnalyticsEvent.fire(avatar, origin, originType);
        }
    }

    @Override
    public void grantReward (Runnable onComplete) {
        // Only the animation depends on a source actor; the callback runs either way.
        if (sourceActor != null) {
            final MainPlayerAvatarWidget targetWidget = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel().getAvatarWidget();
            final CharacterData characterData = GameData.get().getCharacterMap().get(name);

            FlyOutSystem.execute(
                    FlyOutSystem.make()
                            .size(150, 150)
                            .entityGenerator(() -> CharacterFlyoutEntity.make(characterData))
                            .sourceActor(sourceActor)
                            .targetActor(targetWidget)
                            .count(1)
                            .randomOffset(0)
            );
        }

        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public String getMiniText () {
        final CharacterData characterData = GameData.get().getCharacterMap().get(name);
        if (characterData == null) {
            throw new NoSuchElementException("character data not found for name: " + name);
        }

        return characterData.getTitle();
    }

    @Override
    public String getTitle () {
        final CharacterData characterData = GameData.get().getCharacterMap().get(name);
        if (characterData == null) {
            throw new NoSuchElementException("character data not found for name: " + name);
        }

        return characterData.getTitle();
    }

    @Override
    public Drawable getMiniDrawable () {
        final CharacterData characterData = GameData.get().getCharacterMap().get(name);
        if (characterData == null) {
            throw new NoSuchElementException("character data not found for name: " + name);
        }

        return characterData.getIcon();
    }

    @Override
    public String getPayloadName () {
        return name;
    }

    @Override
    public boolean has () {
        // Ownership comes from the saved list of unlocked characters, not from CharacterData,
        // unlike AvatarPayload, which reads a flag on its data object.
        final SaveData saveData = API.get(SaveData.class);
        return saveData.get().getMissionsData().getMissionGlobalPlayerData()
                .getUnlockedCharacters().contains(name);
    }

    @Override
    public Class<? extends Event> getChangeEvent () {
        return CharacterUnlockEvent.class;
    }

    @Override
    public int getCount () {
        // A character is a single unlock, so the count is fixed at 1 whatever the XML holds.
        return 1;
    }

}
