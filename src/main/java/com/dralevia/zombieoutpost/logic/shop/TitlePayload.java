/*
 * A reward that unlocks a player title named by its XML text. silentGrant does the unlock and
 * reports it for analytics, grantReward plays a fly-out from the source actor to the player avatar
 * before running the callback, and the text, title and has lookups read the title map from game
 * data, throwing when the name is unknown. getChangeEvent names TitleUnlockEvent, so wrappers such
 * as SmartPayload can re-evaluate after a title unlock.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.TitleData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.TitleUnlockAnalyticsEvent;
import com.dralevia.zombieoutpost.events.missions.TitleUnlockEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainPlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.TitleFlyoutEntity;

import java.util.NoSuchElementException;

public class TitlePayload extends ARewardPayload {

    public static final String XML_TAG = "title";

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        name = element.getText();
    }

    @Override
    public void silentGrant() {
        final MissionsManager missionsManager = API.get(MissionsManager.class);
        // The unlock request is made for any name; only the analytics event is limited to valid
        // titles.
        missionsManager.unlockTitle(name);
        if (GameData.isTitleValid(name)) {
            TitleUnlockAnalyticsEvent.fire(name, origin, originType);
        }
    }

    @Override
    public void grantReward(Runnable onComplete) {
        // The fly-out needs both a source actor and title data; without either, only the callback
        // runs.
        if(sourceActor != null) {
            MainPlayerAvatarWidget avatarWidget = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel().getAvatarWidget();

            TitleData titleData = GameData.get().getTitleMap().get(name);

            if(titleData != null) {
                // One 150 by 150 entity with no random offset flies from the source actor to the
                // avatar widget.
                FlyOutSystem.execute(FlyOutSystem.make()
                        .size(150, 150)
                        .entityGenerator(() -> {
                            return TitleFlyoutEntity.make(titleData);
                        })
                        .sourceActor(sourceActor)
                        .targetActor(avatarWidget)
                        .count(1)
                        .randomOffset(0f)
                );
            }
        }

        // The callback is run here whether or not a fly-out was started.
        if(onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public String getMiniText() {
        TitleData titleData = GameData.get().getTitleMap().get(name);

        if (titleData == null) {
            // Unknown names throw here, unlike TacticalPayload, which returns null.
            throw new NoSuchElementException("title data not found for name: " + name);
        }

        return titleData.getTitle();
    }

    @Override
    public CharSequence getTitle() {
        TitleData titleData = GameData.get().getTitleMap().get(name);
        if (titleData == null) {
            throw new NoSuchElementException("title data not found for name: " + name);
        }

        return titleData.getTitle();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean has() {
        TitleData titleData = GameData.get().getTitleMap().get(name);
        if (titleData == null) {
            throw new NoSuchElementException("title data not found for name: " + name);
        }

        return titleData.isUnlocked();
    }

    @Override
    public Class<? extends Event> getChangeEvent() {
        return TitleUnlockEvent.class;
    }

    @Override
    public String getPayloadName() {
        return name;
    }

    @Override
    public void appendPayloadXml(StringBuilder xml) {
        xml.append('<');
        xml.append(XML_TAG);
        if (isSpecial()) {
            MiscUtils.appendXmlAttribute(xml, "special", "true");
        }
        xml.append('>');

        MiscUtils.appendXmlEscaped(xml, name);

        xml.append('<');
        xml.append('/');
        xml.append(XML_TAG);
        xml.append('>');
    }

}
