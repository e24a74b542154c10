/*
 * Runs a startup popup that invites the player to join the game's Discord and grants a gem reward
 * for clicking the join button. shouldPopup allows it only once the global level reaches
 * MIN_GLOBAL_LEVEL_TO_SHOW, only while the spinner tutorial is not half done, and only while the
 * saved show count is below MAX_TIMES_SHOWN. Each show increases that count, and hide saves it, so
 * the automatic popup appears at most once. Both showing and clicking fire a DiscordConnectEvent.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DiscordConnectEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.SpinnerTutorial;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JoinDiscordButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.IStartupPopupDialog;

public class DiscordDialog extends ADialog implements IStartupPopupDialog {
    private static final int MIN_GLOBAL_LEVEL_TO_SHOW = 8;
    /**
     * Upper limit for the saved show count that shouldPopup compares against; the click handler
     * also writes this value into the count.
     */
    private final int MAX_TIMES_SHOWN = 1;

    public DiscordDialog() {
        super();
    }

    @Override
    public void show() {
        super.show();
        PlayerData data = API.get(SaveData.class).get();
        // Counted on every show, including manual ones, which is what stops shouldPopup from
        // offering the dialog again.
        data.setDiscordDialogShowAmount(data.getDiscordDialogShowAmount() + 1);
        DiscordConnectEvent.fire("show");
    }

    @Override
    protected void constructContent(Table contentTable) {
        Table textAndLogoSegment = constructTextAndLogoSegment();

        Image plusGemImage = new Image(Resources.getDrawable("ui-plus-five-gem"), Scaling.fit);

        JoinDiscordButton discordButton = new JoinDiscordButton();
        discordButton.setOffset(23);
        discordButton.setOnClick(() -> {
            API.get(PlatformUtils.class).UrlNavigator().navigateToUrl("https://discord.example/invite");
            SaveData saveData = API.get(SaveData.class);
            // Setting the count to the limit makes shouldPopup return false from then on, whatever
            // the count was before.
            saveData.get().setDiscordDialogShowAmount(MAX_TIMES_SHOWN);
            // Grants 5 premium currency and links it to the button as source actor with discord
            // and reward as origin tags. The dialog closes through the grantReward callback, and
            // the save is written right away.
            HCPayload hcPayload = new HCPayload(5);
            hcPayload.setSourceActor(discordButton);
            hcPayload.setOrigin("discord");
            hcPayload.setOriginType("reward");
            hcPayload.silentGrant();
            hcPayload.grantReward(this::hide);
            saveData.save();

            DiscordConnectEvent.fire("click");
        });

        contentTable.add(textAndLogoSegment).pad(50, 63, 0, 63);
        contentTable.row();
        contentTable.add(plusGemImage).expandX().padTop(48);
        contentTable.row();
        contentTable.add(discordButton).padBottom(92).minWidth(380f).padTop(52);
    }

    private Table constructTextAndLogoSegment() {
        Table infoAndLogoContainer = new Table();

        ILabel descLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, Color.WHITE, I18NKeys.JOIN_DISCORD_INFO.getKey());
        descLabel.setAlignment(Align.center);
        descLabel.setWrap(true);

        Table descContainer = new Table();
        descContainer.add(descLabel).width(820);

        Image discordLogo = new Image(Resources.getDrawable("ui-discord-logo", ColorLibrary.SONIC_SILVER.getColor()));
        discordLogo.setScaling(Scaling.fit);

        Image triangle = new Image(Resources.getDrawable("ui-triangle", ColorLibrary.TEA.getColor()));
        triangle.setScaling(Scaling.fit);
        triangle.setSize(101f, 87f);

        infoAndLogoContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.TEA.getColor()));

        infoAndLogoContainer.add(descContainer).padTop(58).padBottom(62).padLeft(83);
        infoAndLogoContainer.add(discordLogo).padLeft(38).padRight(42).size(143f, 104f);
        // The triangle is added as a free actor, outside the cell layout, and placed by hand; a Y
        // of -70 puts it below the container's bottom edge, 81 units from its left side.
        infoAndLogoContainer.addActor(triangle);
        triangle.setY(-70f);
        triangle.setX(81f);

        return infoAndLogoContainer;
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_DISCORD.getKey();
    }

    @Override
    protected void constructTitleSegment(Table titleContent) {
        titleContent.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.DISCORD.getColor()));

        // Replaces the base title construction: it sets the inherited titleLabel to a centred,
        // wrapping label 800 wide on a Discord-coloured top background.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);

        titleLabel.setText(getDialogTitle());

        titleContent.add(titleLabel).pad(50).padBottom(55).width(800);
    }

    @Override
    public void hide() {
        super.hide();
        // Saving on hide persists the show count that show increased, even when the player closes
        // the dialog without clicking.
        API.get(SaveData.class).save();
    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        // Pins the small close button in the overlay's top-right corner, 25 units in from the
        // edges.
        overlayTable.add(closeButton).expand().top().right().pad(25f);
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.BOLD_50;
    }

    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    @Override
    public boolean shouldPopup() {
        PlayerData data = API.get(SaveData.class).get();
        // For example, a global level of 7 returns false here; at level 10 with the tutorial not
        // started and a count of 0 the method returns true, and once the dialog has been shown the
        // count of 1 makes it return false.
        if (data.globalLevel < MIN_GLOBAL_LEVEL_TO_SHOW) return false;
        TutorialFeatureManager tutorial = API.get(TutorialFeatureManager.class);
        // Don't pop up while the spinner tutorial is in progress.
        if (tutorial.isTutorialStarted(SpinnerTutorial.class) && !tutorial.isTutorialCompleted(SpinnerTutorial.class))
            return false;
        return data.getDiscordDialogShowAmount() < MAX_TIMES_SHOWN;
    }
}
