/*
 * Describes a frame unlock reward, read from XML by name and written back as XML. silentGrant
 * unlocks the frame through MissionsManager and fires the analytics event only when GameData
 * accepts the name. grantReward plays a fly-out of the frame toward the player avatar widget. The
 * count is fixed at 1, ownership comes from the frame's unlocked flag, and FrameUnlockEvent is
 * reported as the change event.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.FrameUnlockAnalyticsEvent;
import com.dralevia.zombieoutpost.events.missions.FrameUnlockEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainPlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.FrameFlyoutEntity;

import java.util.NoSuchElementException;

public class FramePayload extends ARewardPayload {

    public static final String XML_TAG = "frame";
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        name = element.getText();
    }

    @Override
    public void silentGrant() {
        API.get(MissionsManager.class).unlockFrame(name);
        // Unlocking is attempted for any name, but analytics fire only for names that GameData
        // accepts.
        if (GameData.isFrameValid(name)) {
            FrameUnlockAnalyticsEvent.fire(name, origin, originType);
        }
    }

    @Override
    public void grantReward(Runnable complete) {

        if (sourceActor != null) {
            // The avatar target is always taken from the base layout, whichever layout is showing.
            MainPlayerAvatarWidget playerAvatarWidget = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel().getAvatarWidget();

            FrameData frameData = GameData.get().getFrameMap().get(name);

            // With no frame data for the name, the fly-out is skipped but complete still runs.
            if (frameData != null) {
                // A single 150 by 150 entity with no random offset, built from the frame data.
                FlyOutSystem.execute(FlyOutSystem.make().sourceActor(sourceActor).targetActor(playerAvatarWidget).count(1).size(150, 150).randomOffset(0).entityGenerator(() -> FrameFlyoutEntity.make(frameData)));
            }
        }
        if (complete != null) complete.run();
    }

    @Override
    public String getMiniText() {
        FrameData frameData = GameData.get().getFrameMap().get(name);
        // Unlike grantReward, the title getters and has() throw NoSuchElementException when the
        // name has no frame data.
        if (frameData == null) throw new NoSuchElementException("frame data not found for name: " + name);
        return frameData.getTitle();
    }

    @Override
    public CharSequence getTitle() {
        FrameData frameData = GameData.get().getFrameMap().get(name);
        if (frameData == null) throw new NoSuchElementException("frame data not found for name: " + name);
        return frameData.getTitle();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean has() {
        FrameData frameData = GameData.get().getFrameMap().get(name);
        if (frameData == null) throw new NoSuchElementException("frame data not found for name: " + name);
        return frameData.isUnlocked();
    }

    @Override
    public Class<? extends Event> getChangeEvent() {
        return FrameUnlockEvent.class;
    }

    @Override
    public String getPayloadName() {
        return name;
    }

    @Override
    public void appendPayloadXml(StringBuilder builder) {
        // Writes <frame>name</frame> with the name escaped, adding special only when it is set.
        builder.append('<').append(XML_TAG);
        if (isSpecial()) {
            MiscUtils.appendXmlAttribute(builder, "special", "true");
        }
        builder.append('>');
        MiscUtils.appendXmlEscaped(builder, name);
        builder.append("</").append(XML_TAG).append('>');
    }

}
