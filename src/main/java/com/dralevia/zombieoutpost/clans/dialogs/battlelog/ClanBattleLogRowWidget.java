/*
 * Shows one clan battle log entry: a local hours:minutes time above a wrapped sentence naming the
 * winner and the loser, each with an optional clan tag and tag color. setData builds the sentence
 * by passing the winner's color and name, then the loser's color and name, to Localization.format
 * with the DEFEAT_LOG key, so the argument order must match that template's placeholders. Rows and
 * their Data are pooled and reused, so setData clears the labels first.
 */
package com.dralevia.zombieoutpost.clans.dialogs.battlelog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.calendar.CustomDateFormatter;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanBattleLogRowWidget extends Table implements IDataContainer<ClanBattleLogRowWidget.Data> {

    private final ILabel timeLabel;
    private final ILabel defeatedLabel;

    static {
        // Registers the constructor as this class's factory in the widget pool, so the dialog can
        // obtain rows by class.
        Pooling.WIDGET_POOL.addPool(ClanBattleLogRowWidget::new, ClanBattleLogRowWidget.class);
    }

    public ClanBattleLogRowWidget() {
        timeLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#8d7061"));
        // Starts with the DEFEAT_LOG template key; setData and setEmpty replace it.
        defeatedLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor(), I18NKeys.DEFEAT_LOG.getKey());
        defeatedLabel.setAlignment(Align.center);
        defeatedLabel.setWrap(true);

        Table labelWrapper = new Table();
        labelWrapper.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#dccbc1")));
        // A fixed width of 800 with wrapping breaks long tagged names onto new lines inside the
        // 138-high box.
        labelWrapper.add(defeatedLabel).width(800);

        // The time sits alone on the first row, right-aligned above the sentence.
        add(timeLabel).expandX().right().padRight(20);
        row();
        add(labelWrapper).growX().height(138);
    }

    @Override
    public void setData(Data data) {
        // Clearing first means a null Data leaves both labels blank instead of showing the
        // previous entry.
        setEmpty();
        if (data == null) {
            return;
        }
        // After a reset the timestamp is 0, so it is formatted like any other value.
        timeLabel.setText(CustomDateFormatter.formatLocalHoursMinutes(data.getLogTimeStamp()));
        String playerName = formatPlayerName(data.getWinnerTag(), data.getWinnerUsername());
        String opponentName = formatPlayerName(data.getLooserTag(), data.getLooserUsername());
        // The arguments go in the order winner color, winner name, loser color, loser name.
        String string = API.get(Localization.class).format(I18NKeys.DEFEAT_LOG.getKey(), data.getWinnerTagColor(), playerName, data.getLooserTagColor(), opponentName).toString();
        defeatedLabel.setText(string);
    }

    @Override
    public void setEmpty() {
        timeLabel.setText("");
        defeatedLabel.setText("");
    }

    // Prefixes the username with "[tag] " when a clan tag is present.
    private String formatPlayerName(String tag, String username) {
        // A null username becomes "", so tag "KIM" with no name gives "[KIM] ", and neither a tag
        // nor a name gives "". With tag "KIM" and name "ShadowLord1" the result is "[KIM]
        // ShadowLord1"; a null or empty tag returns the name alone.
        if (username == null) {
            username = "";
        }
        if (tag != null && !tag.isEmpty()) {
            return MiscUtils.append("[", tag, "] ", username).toString();
        } else {
            return username;
        }
    }


    /**
     * Holds the tags, tag colors and usernames of both sides plus the entry time; setData reads it
     * through the getters.
     */
    public static class Data implements Pool.Poolable {
        static {
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        private String winnerTag;
        private String winnerTagColor;
        private String winnerUsername;

        private String looserTag;
        private String looserTagColor;
        private String looserUsername;

        /**
         * setDebugData fills this with TimeUtils.millis, a time in milliseconds.
         */
        private long logTimeStamp;

        public void setLogTimeStamp(long logTimeStamp) {
            this.logTimeStamp = logTimeStamp;
        }

        public void setLooserTag(String looserTag) {
            this.looserTag = looserTag;
        }

        public void setLooserTagColor(String looserTagColor) {
            this.looserTagColor = looserTagColor;
        }

        public void setLooserUsername(String looserUsername) {
            this.looserUsername = looserUsername;
        }

        public void setWinnerTag(String winnerTag) {
            this.winnerTag = winnerTag;
        }

        public void setWinnerTagColor(String winnerTagColor) {
            this.winnerTagColor = winnerTagColor;
        }

        public void setWinnerUsername(String winnerUsername) {
            this.winnerUsername = winnerUsername;
        }

        public String getWinnerTag() {
            return winnerTag;
        }

        public String getWinnerTagColor() {
            return winnerTagColor;
        }

        public String getWinnerUsername() {
            return winnerUsername;
        }

        public String getLooserTag() {
            return looserTag;
        }

        public String getLooserTagColor() {
            return looserTagColor;
        }

        public String getLooserUsername() {
            return looserUsername;
        }

        public long getLogTimeStamp() {
            return logTimeStamp;
        }

        /**
         * Resets, then fills both sides with sample tags and colors and stamps the current time.
         */
        public void setDebugData() {
            reset();
            winnerTag = "KIM";
            winnerTagColor = "#db1c1c";
            winnerUsername = "ShadowLord1";
            looserTag = "MERG";
            looserTagColor = "#22acfb";
            looserUsername = "special";
            logTimeStamp = TimeUtils.millis();
        }


        @Override
        public void reset() {
            winnerTag = null;
            winnerTagColor = null;
            winnerUsername = null;
            looserTag = null;
            looserTagColor = null;
            looserUsername = null;
            logTimeStamp = 0;
        }
    }
}
