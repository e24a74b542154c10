/*
 * Lets the player resolve a conflict between the data on this device and the data stored for the
 * account. setData stores the callback, parses the cloud save JSON and fills two segments, one for
 * local PlayerData and one for the cloud values. Choosing either segment or cancelling calls the
 * matching callback method, then hides the dialog. setData must run after constructContent and
 * before any button is pressed, because the click handlers call the stored callback directly.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ChooseUserDataDialog extends ADialog {

    private DeviceSegment cloudSegment;
    private DeviceSegment ownSegment;

    /**
     * Set only by setData; each click handler calls it without a null check.
     */
    private ChooseUserDataCallback callback;

    public ChooseUserDataDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table table) {
        Table descriptionTable = constructDescriptionSegment();
        Table accountsTable = constructAccountsSegment();

        TextOffsetButton cancelButton =
                new TextOffsetButton(OffsetButton.Style.RED_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.CANCEL.getKey());
        cancelButton.getLabel().setColor(Color.valueOf("#a93736"));
        cancelButton.setOnClick(() -> {
            // The callback is told before hide(), so it runs while the dialog is still visible.
            callback.onCancel();
            hide();
        });

        table.padBottom(60).padRight(40).padLeft(40);
        table.add(descriptionTable).width(1000f);
        table.row();
        table.add(accountsTable).grow().padLeft(30).padRight(30).spaceTop(40);
        table.row();
        table.add(cancelButton).minWidth(420).height(198).spaceTop(60);
    }

    private Table constructAccountsSegment() {
        // The first segment shows this device's data, and its click reports onChosenOurData.
        ownSegment = new DeviceSegment(I18NKeys.CURRENT_DATA.getKey(), () -> {
            callback.onChosenOurData();
            hide();
        });
        // The second segment shows the account's cloud data, and its click reports
        // onChosenCloudData.
        cloudSegment = new DeviceSegment(I18NKeys.ACCOUNT_DATA.getKey(), () -> {
            callback.onChosenCloudData();
            hide();
        });

        Table accountsTable = new Table();
        accountsTable.defaults().growX().space(40f);
        accountsTable.add(ownSegment);
        accountsTable.row();
        accountsTable.add(cloudSegment);
        return accountsTable;
    }

    private Table constructDescriptionSegment() {
        ILabel descriptionLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"), I18NKeys.ACCOUNT_CONFLICT_INFO.getKey());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table container = new Table();
        container.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#bebab7")));
        container.add(descriptionLabel).pad(25, 30, 25, 30).grow();
        return container;
    }

    /**
     * Cloud values come from the given JSON string, and local values come from SaveData.
     */
    public void setData(String jsonString, ChooseUserDataCallback callback) {
        this.callback = callback;

        JsonReader jsonReader = new JsonReader();
        JsonValue remote = jsonReader.parse(jsonString);

        // Missing keys fall back to 0; a missing lastSaveTime passes 0 to the date formatter, and
        // a missing globalLevel passes level 0 to GameData.
        long cloudRealmUpdatedAt = remote.getLong("lastSaveTime", 0);
        int cloudHCAmount = remote.getInt("hc", 0);
        int cloudHighestLevel = remote.getInt("globalLevel", 0);

        PlayerData data = API.get(SaveData.class).get();
        // The realm id is taken from the current game account and shown in both segments; the JSON
        // supplies no realm of its own.
        String realmId = API.get(SaveData.class).getUniversalAccount()
                .findCurrentGameAccount(API.get(SaveData.class).getUniversalAccount().getCurrentGameAccountId())
                .getRealmId();

        ownSegment.setData(realmId, data.globalLevel, data.getHc(), data.lastSaveTime);
        cloudSegment.setData(realmId, cloudHighestLevel, cloudHCAmount, cloudRealmUpdatedAt);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ACCOUNT_CONFLICT.getKey();
    }

    /**
     * A white bordered label naming the server, placed above a clickable button that shows one
     * save's summary.
     */
    private static class DeviceSegment extends Table {

        private final DeviceButton deviceButton;
        /**
         * The key is a template that setData formats with the realm id.
         */
        private final ILabel serverLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.SERVER_N.getKey());

        public DeviceSegment(String name, Runnable runnable) {
            BorderedTable labelContainer = new BorderedTable();
            labelContainer.setBorderDrawable(Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#918377")));
            labelContainer.setBackground(Squircle.SQUIRCLE_25.getDrawable(ColorLibrary.WHITE.getColor()));
            labelContainer.add(serverLabel);

            deviceButton = new DeviceButton(name);
            deviceButton.setOnClick(runnable);

            defaults().space(15f).growX();
            add(labelContainer);
            row();
            // The button is given a fixed 220 height, while the label above keeps its natural
            // height.
            add(deviceButton).height(220);
        }

        public void setData(String realmId, int level, int hc, long updateTime) {
            serverLabel.format(realmId);
            deviceButton.setData(level, hc, updateTime);
        }
    }

    /**
     * A green button that lays out the device name and level on one row, and the save date and gem
     * badge on the next.
     */
    private static class DeviceButton extends OffsetButton {

        private ILabel nameLabel;
        private ILabel levelLabel;
        private ILabel gemsLabel;
        private ILabel lastSaveTimeLabel;

        public DeviceButton(String deviceName) {
            // setName writes to nameLabel, which buildInner assigns, so the button is built before
            // the name is set.
            build();

            setStyle(Style.GREEN_PASTEL_35_30);

            setName(deviceName);
        }

        @Override
        protected void buildInner(Table table) {
            super.buildInner(table);

            nameLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#489446"));
            lastSaveTimeLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#489446"));
            levelLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#489446"), I18NKeys.LEVEL_N.getKey());
            gemsLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.GEMS_N.getKey());

            Table gemsLabelContainer = new Table();
            gemsLabelContainer.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#489446")));
            gemsLabelContainer.padLeft(15).padRight(20).defaults().expandX().space(10);
            gemsLabelContainer.add(gemsLabel).left();

            table.padLeft(30).padRight(30);
            table.add(nameLabel).expandX().left();
            table.add(levelLabel).right();
            table.row();
            table.add(lastSaveTimeLabel).expandX().left();
            // The negative right pad pushes the gem badge 5 units into the table's right padding.
            table.add(gemsLabelContainer).right().padRight(-5);
        }

        @Override
        public void setName(String name) {
            nameLabel.setText(name);
        }

        public void setData(int level, int hc, long lastSaveTime) {
            levelLabel.format(GameData.get().getFormattedLevelNumber(level));
            // The gem count is wrapped in a pooled BigNumber only to get its friendly string, and
            // is freed straight after so the pooled object is returned.
            BigNumber gems = BigNumber.pool().set(hc);
            gemsLabel.format(gems.getFriendlyString());
            gems.free();
            lastSaveTimeLabel.setText(MiscUtils.formatDate(lastSaveTime));
        }
    }

    /**
     * Exactly one of these methods is called for each button press, and the dialog hides itself
     * right after.
     */
    public interface ChooseUserDataCallback {
        void onChosenCloudData();

        void onChosenOurData();

        void onCancel();
    }
}
