/*
 * Shows one team slot as a framed player avatar and opens that player's info on the fight tab when
 * tapped. Its Data is a poolable snapshot of the slot with fallback avatar, frame and power
 * values, and setData pushes the id, avatar and frame into the avatar widget.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanTeamCompositionLoadoutContainer extends Table implements IDataContainer<ClanTeamCompositionLoadoutContainer.Data> {

    private final PlayerAvatarWidget frameAvatarWidget;

    public ClanTeamCompositionLoadoutContainer () {
        frameAvatarWidget = new PlayerAvatarWidget();
        frameAvatarWidget.setDuelablePlayerInfo(true);
        // The id is read back from the widget at click time, so it follows the latest setData; an
        // empty slot ignores the tap.
        frameAvatarWidget.setOnClick(() -> {
            String userId = frameAvatarWidget.getGlobalUserId();
            if (userId == null || userId.isEmpty()) return;

            PlayerInfoDialogOpener.show(userId, PlayerInfoDialog.InitialTab.FIGHT, true);
        });

        // The avatar's width and height are both 85% of this table's width, so it stays square as
        // the table resizes.
        add(frameAvatarWidget).size(Value.percentWidth(0.85f, this));
    }

    /**
     * Clearing first means null data leaves the avatar empty rather than showing the previous
     * player.
     */
    @Override
    public void setData (Data data) {
        setEmpty();

        if (data == null) return;

        frameAvatarWidget.setUserId(data.getUserId());
        frameAvatarWidget.setAvatar(data.getAvatarName());
        frameAvatarWidget.setFrame(data.getFrameName());
    }

    @Override
    public void setEmpty () {
        frameAvatarWidget.setEmpty();
    }

    /**
     * Poolable slot data registered with the data pool in its static initializer.
     */
    public static class Data implements Pool.Poolable {
        static {
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        /**
         * Every field has a non-null default, the same values reset restores, so a pooled instance
         * reused after reset looks like a new one.
         */
        private String userId = "";
        private String avatarName = "mason_avatar";
        private String frameName = "basic_frame";
        private String power = "0";

        public void setAvatarName (String avatarName) {
            this.avatarName = avatarName;
        }

        public void setFrameName (String frameName) {
            this.frameName = frameName;
        }

        public void setPower (String power) {
            this.power = power;
        }

        public void setUserId (String userId) {
            this.userId = userId;
        }

        public String getUserId () {
            return userId;
        }

        public String getAvatarName () {
            return avatarName;
        }

        public String getFrameName () {
            return frameName;
        }

        public String getPower () {
            return power;
        }

        /**
         * Copies all four fields; copying from itself does nothing and null restores the defaults.
         */
        public void setFrom (Data data) {
            if (data == this) return;
            if (data == null) {
                reset();
                return;
            }

            this.userId = data.userId;
            this.avatarName = data.avatarName;
            this.frameName = data.frameName;
            this.power = data.power;
        }

        @Override
        public void reset () {
            this.userId = "";
            this.avatarName = "mason_avatar";
            this.frameName = "basic_frame";
            this.power = "0";
        }
    }
}
