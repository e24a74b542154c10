/*
 * Lists every enabled language as a button in a scroll pane and switches the game language when
 * one is clicked. constructContent builds one LanguageSelectButton for each language that is not
 * disabled and stores it in buttonMap keyed by Language. show then looks up the user's current
 * language, disables its button and scrolls it to the center. A click fires
 * UserSelectLanguageEvent with the old and new language, stores and saves the new choice, and asks
 * the application listener to go to the splash screen for the language change.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.internationalization.UserSelectLanguageEvent;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class SelectLanguageDialog extends ADialog {

    private ObjectMap<Language, IconOffsetButton> buttonMap;
    private CustomScrollPane scrollPane;

    @Override
    protected void constructContent(Table table) {
        buttonMap = new ObjectMap<>();

        Table languageContent = new Table();
        languageContent.defaults().width(900).height(180).space(50f);
        for (Language language : Language.values()){
            if (language.isLanguageDisabled()) continue;

            // Both resource names come from the locale's language code; a locale whose language is
            // "de" gives "ui-lang-de" for the flag and "ui-lang-text-de" for the text image.
            String langIcon = "ui-lang-" + language.getLocale().getLanguage();
            String textIconName = "ui-lang-text-" + language.getLocale().getLanguage();
            IconOffsetButton offsetButton = new LanguageSelectButton(OffsetButton.Style.SELECT_LANGUAGE, textIconName, langIcon);
            offsetButton.getIcon().setColor(ColorLibrary.BASIC_BTN_STROKE.getColor());
            // Stops the icon cell from expanding, so the text image keeps its natural size within
            // the button.
            offsetButton.getIconCell().expand(false, false);
            offsetButton.setOnClick(() -> {
                UserPreferences userPreferences = API.get(UserPreferences.class);
                // The event fires before setUserSelectedLanguage, so its first argument is still
                // the previously selected language.
                UserSelectLanguageEvent.fireEvent(userPreferences.getUserPrefData().userSelectedLanguage, language);
                userPreferences.getUserPrefData().setUserSelectedLanguage(language);
                userPreferences.save();
                ((EngineGameAdapter) Gdx.app.getApplicationListener()).setToSplashLanguageChanged();
            });
            languageContent.add(offsetButton);
            languageContent.row();
            buttonMap.put(language, offsetButton);
        }

        // The list can be taller than the 1700-high cell, so it is placed in a scroll pane.
        scrollPane = WidgetLibrary.SCROLL_PANE(languageContent);

        table.pad(10, 80, 70, 80);
        table.add(scrollPane).height(1700);
    }

    @Override
    public void show() {
        super.show();
        Language language = getCurrentLang();
        IconOffsetButton mainLang1 = buttonMap.get(language);
        // Disabling the current language's button keeps the user from reselecting it. centerActorY
        // then scrolls so that this button sits in the middle of the view.
        mainLang1.disable();
        scrollPane.centerActorY(mainLang1);
    }

    private Language getCurrentLang() {
        return API.<UserPreferences>get(UserPreferences.class).getUserPrefData().getUserSelectedLanguage();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_SELECT_LANGUAGE.getKey();
    }

    /**
     * The button's own icon is the language text image passed to super. A flag image is then
     * overlaid at the right edge.
     */
    public static class LanguageSelectButton extends IconOffsetButton {

        private Image flagImage;

        public LanguageSelectButton(OffsetButton.Style style, String buttonIcon, String flagIcon) {
            super(style, buttonIcon);
            initFlagImage(flagIcon);
        }

        private void initFlagImage(String icon) {
            flagImage = new Image(Resources.getDrawable(icon), Scaling.fit);
            flagImage.setScaling(Scaling.fit);

            Table table = new Table();
            table.setFillParent(true);

            // A fill-parent table added as an actor to frontTable places the flag 20 from the
            // right edge without changing the button's own cell layout.
            table.add(flagImage).expand().right().padRight(20f);

            frontTable.addActor(table);
        }
    }
}
