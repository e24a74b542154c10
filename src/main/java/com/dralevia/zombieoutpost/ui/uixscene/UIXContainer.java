/*
 * Extends the UIX scene with game-specific XML tags, a global "showInfo" command, colour names
 * resolved through ColorLibrary and a resource provider backed by the game's Resources. The static
 * tag and command registrations happen lazily, the first time any container builds its resource
 * provider. That happens inside the constructor's super call, before the scene is set up. Commands
 * in the "global" scope are looked up in specialCommands first, and everything else goes to the
 * base scene.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.UIXResourceProvider;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardBarrierWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardOwnRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultPedestalBackground;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultPedestalWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard.ASMLeaderboardOwnWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard.ASMLeaderboardRowWidget;

import java.util.Locale;

public class UIXContainer extends UIXScene {

    /**
     * Guards injectFeatures so the shared static lookups are filled once; because it is public and
     * static, clearing it makes the next construction inject again.
     */
    public static boolean featuresInjected;

    /**
     * Runs as the argument to super(...) in the constructor, so tags and commands are registered
     * before the base scene starts using them.
     */
    private static UIXResourceProvider createResourceProvider() {
        if (!featuresInjected) {
            injectFeatures();
            featuresInjected = true;
        }

        return new UIXResourceProvider() {
            @Override
            public Drawable getDrawable(String drawableName, Color tint) {
                // Drawables are fetched by name from Resources with the requested tint applied.
                return API.get(Resources.class).obtainDrawable(drawableName, tint);
            }

            @Override
            public Skeleton getSkeleton(String name) {
                return null;
            }

            @Override
            public CustomSkeletonRenderer getSkeletonRenderer() {
                // Spine rendering goes through the game UI's shared skeleton renderer.
                return GameUI.get().getSkeletonRenderer();
            }
        };
    }


    /**
     * Handler for a named global command; args are the command's raw string arguments.
     */
    public interface ICommandHandler {
        void invokeCommand(UIXTable container, String[] args);
    }

    public static void injectFeatures() {
        // createStatics is called before tagLookup is written to; each put maps an XML tag name to
        // the class built for it, and reusing a tag name replaces the earlier class in the
        // ObjectMap.
        createStatics();

        tagLookup.put("purchase", UIXCostButton.class);
        tagLookup.put("progress", UIXProgress.class);
        tagLookup.put("rewardRow", UIXRewardsRow.class);
        tagLookup.put("IOEasyTextButton", UIXEasyTextButton.class);
        tagLookup.put("notification", UIXNotificationWidget.class);
        tagLookup.put("customCurrencyButton", UIXCustomCurrencyButton.class);
        tagLookup.put("leaderboardContainer", UIXLeaderboardContainer.class);
        tagLookup.put("defaultLeaderboardRowWidget", DefaultLeaderboardRowWidget.class);
        tagLookup.put("defaultLeaderboardBarrierWidget", DefaultLeaderboardBarrierWidget.class);
        tagLookup.put("defaultLeaderboardOwnRowWidget", DefaultLeaderboardOwnRowWidget.class);
        tagLookup.put("asmLeaderboardRowWidget", ASMLeaderboardRowWidget.class);
        tagLookup.put("asmLeaderboardOwnRowWidget", ASMLeaderboardOwnWidget.class);
        tagLookup.put("pedestal", UIXPedestal.class);
        tagLookup.put("defaultPedestalWidget", DefaultPedestalWidget.class);
        tagLookup.put("defaultPedestalBackground", DefaultPedestalBackground.class);

        specialCommands.put("showInfo", new ICommandHandler() {
            @Override
            public void invokeCommand(UIXTable container, String[] args) {
                // Takes the first two arguments, in order, for InfoDialog.show with an OK button
                // key; fewer than two arguments throws, and invokeCommand catches and prints that.
                InfoDialog.show(args[0], args[1], I18NKeys.OKAY.getKey());
            }
        });

    }

    /**
     * Static, so it is shared by every container; keys are command names used only in the "global"
     * scope.
     */
    public static ObjectMap<String, ICommandHandler> specialCommands = new ObjectMap<>();

    public UIXContainer() {
        super(createResourceProvider());
        setCustomColorLookup(new IColorLookup() {
            @Override
            public Color getColor(String colorName) {
                try {
                    // Upper-cases the name with the root locale to match a ColorLibrary constant,
                    // so "outer_space" resolves to OUTER_SPACE; an unknown or null name throws,
                    // and the catch turns that into white.
                    return ColorLibrary.valueOf(colorName.toUpperCase(Locale.ROOT)).getColor();
                } catch (Exception e) {
                    return Color.WHITE;
                }
            }
        });
    }

    @Override
    public void invokeCommand(UIXTable container, String scopeName, String commandName, String[] arguments) {
        // Handled here only when the scope is exactly "global" and the name is registered; handler
        // exceptions are printed rather than thrown, so one failing command doesn't stop the
        // scene.
        if (scopeName.equals("global") && specialCommands.containsKey(commandName)) {
            try {
                specialCommands.get(commandName).invokeCommand(container, arguments);
            } catch (Exception err) {
                err.printStackTrace();
            }
        } else {
            super.invokeCommand(container, scopeName, commandName, arguments);
        }
    }

    /**
     * Replaces the provider that the base scene was constructed with.
     */
    public void setResourceProvider(UIXResourceProvider resProvider) {
        this.resourceProvider = resProvider;
    }
}
