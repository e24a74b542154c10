/*
 * Lets the player edit a clan announcement, shows a live character count against the limit from
 * ClansManager, and passes the trimmed text to a listener when they confirm.
 * setCurrentAnnouncement seeds the text that show() puts into the text area. Every change to the
 * area refreshes the counter label. Confirm checks that the text is not empty and not too long,
 * then calls the listener and hides the dialog. show(), hide() and the counter use widgets that
 * constructContent creates, so constructContent has to run before them.
 */
package com.dralevia.zombieoutpost.clans.dialogs.change;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class ClanMakeAnnouncementDialog extends AUniversalDialog {

    private static final float ANNOUNCEMENT_TEXT_AREA_HEIGHT = 720F;

    private TextArea announcementTextArea;
    private ClanAnnouncementTextBoxWidget announcementTextBoxWidget;
    private ILabel remainingCharsLabel;
    private JuicyTextButton confirmButton;

    private ClanMakeAnnouncementRequestListener clanMakeAnnouncementRequestListener;
    /**
     * Text to preload on the next show; null is shown as an empty box.
     */
    private String currentAnnouncement;

    /**
     * Takes effect only on the next show(), which puts this value into the text area.
     */
    public void setCurrentAnnouncement(String currentAnnouncement) {
        this.currentAnnouncement = currentAnnouncement;
    }

    public ClanMakeAnnouncementDialog() {
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#4a3427")));
        dialog.bringBorderFront();
        dialog.pad(8f);
    }

    @Override
    protected void constructContent(Table dialogContentTable) {
        // The key is a pattern with two slots, which updateAnnouncementCounter fills with the
        // colour-tagged current length and the limit.
        remainingCharsLabel = Labels.make(GameFont.BOLD_22, I18NKeys.N_OF_N_CHARACTERS.getKey());
        remainingCharsLabel.setAlignment(Align.center);

        announcementTextBoxWidget = new ClanAnnouncementTextBoxWidget();
        announcementTextArea = announcementTextBoxWidget.getTextArea();
        // Typing refreshes the counter through this listener, while show() refreshes it directly
        // after setText.
        announcementTextArea.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateAnnouncementCounter();
            }
        });

        Table announcementInputTable = new Table();
        announcementInputTable.defaults().growX();
        announcementInputTable.add(remainingCharsLabel).padTop(50F);
        announcementInputTable.row();
        announcementInputTable.add(announcementTextBoxWidget).width(1120F).height(ANNOUNCEMENT_TEXT_AREA_HEIGHT).padTop(15F);

        JuicyTextButton cancelButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20,
                GameFont.STROKED_28,
                I18NKeys.CANCEL.getKey());
        cancelButton.setOnClick(this::hide);

        confirmButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20,
                GameFont.STROKED_28,
                I18NKeys.CONFIRM.getKey());
        // Confirm goes through validation, so on any rejection the dialog stays open with a toast
        // instead.
        confirmButton.setOnClick(this::submitMakeAnnouncementRequest);

        Table buttonsTable = new Table();
        buttonsTable.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#d0c1b6")));
        buttonsTable.defaults().size(420F, 200F).space(80F);
        buttonsTable.add(cancelButton);
        buttonsTable.add(confirmButton);

        dialogContentTable.defaults().growX();
        dialogContentTable.add(announcementInputTable).padLeft(60F).padRight(60F);
        dialogContentTable.row();
        dialogContentTable.add(buttonsTable).growX().height(318F).padTop(78F);
    }

    @Override
    public void show() {
        super.show();
        String initialAnnouncement = currentAnnouncement == null ? "" : currentAnnouncement;
        announcementTextArea.setText(initialAnnouncement);
        // Puts the cursor after the preloaded text so typing appends to it.
        announcementTextArea.setCursorPosition(announcementTextArea.getText().length());
        updateAnnouncementCounter();
    }

    @Override
    public void hide() {
        super.hide();
        // Closes the on-screen keyboard so it does not stay up after the dialog hides.
        announcementTextArea.getOnscreenKeyboard().close();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.MAKE_ANNOUNCEMENT.getKey();
    }

    public void setClanAnnouncementRequestListener(ClanMakeAnnouncementRequestListener clanMakeAnnouncementRequestListener) {
        this.clanMakeAnnouncementRequestListener = clanMakeAnnouncementRequestListener;
    }

    /**
     * Emptiness is tested on the trimmed text, but the limit is tested on the raw text, whitespace
     * included. With a limit of 100, 102 characters ending in 5 spaces are rejected even though
     * only 97 would be sent. With no listener set, nothing happens and the dialog stays open.
     */
    private void submitMakeAnnouncementRequest() {
        String rawAnnouncement = announcementTextArea.getText();
        String trimmedAnnouncement = rawAnnouncement == null ? "" : rawAnnouncement.trim();
        if (trimmedAnnouncement.isEmpty()) {
            showValidationToast(I18NKeys.ENTER_AN_ANNOUNCEMENT.getKey());
            return;
        }

        int maxAnnouncementWidth = ClansManager.getClanAnnouncementMaxWidth();
        int currentAnnouncementWidth = rawAnnouncement.length();
        if (currentAnnouncementWidth > maxAnnouncementWidth) {
            Localization localization = API.get(Localization.class);
            // If no Localization is registered, the toast falls back to a bare count such as
            // "130/100".
            CharSequence warningText = localization == null
                    ? MiscUtils.append(currentAnnouncementWidth, "/", maxAnnouncementWidth)
                    : localization.format(I18NKeys.MAX_CHARACTERS_LIMIT_SURPASSED_N_N.getKey(),
                    currentAnnouncementWidth, maxAnnouncementWidth);
            showValidationToast(warningText);
            return;
        }

        if (clanMakeAnnouncementRequestListener == null) {
            return;
        }

        clanMakeAnnouncementRequestListener.onMakeAnnouncementRequest(trimmedAnnouncement);
        hide();
    }

    private void showValidationToast(CharSequence message) {
        // Skips the toast when the button it anchors to has not been built yet, or when there is
        // no message.
        if (confirmButton == null || message == null) {
            return;
        }
        ToastSystem.getInstance().showToast(confirmButton, message, GameFont.BOLD_24);
    }

    /**
     * Builds the counter from the raw text length. Over the limit, the number is wrapped in red
     * colour tags and then reset to the normal colour. With a limit of 100 and 120 characters, the
     * first slot gets "[#e03333]120[#514543]".
     */
    private void updateAnnouncementCounter() {
        int maxAnnouncementWidth = ClansManager.getClanAnnouncementMaxWidth();
        String rawAnnouncement = announcementTextArea == null ? "" : announcementTextArea.getText();
        int currentAnnouncementWidth = rawAnnouncement == null ? 0 : rawAnnouncement.length();

        CharSequence formattedCurrentWidth = currentAnnouncementWidth > maxAnnouncementWidth
                ? MiscUtils.append("[#e03333]", currentAnnouncementWidth, "[#514543]")
                : MiscUtils.append("[#514543]", currentAnnouncementWidth);

        remainingCharsLabel.format(formattedCurrentWidth, maxAnnouncementWidth);
    }

    /**
     * Receives the trimmed announcement, which is non-empty and whose untrimmed length was within
     * the limit.
     */
    public interface ClanMakeAnnouncementRequestListener {
        void onMakeAnnouncementRequest(String announcement);
    }
}
