/*
 * Turns the engine's UIX scene into the game's scene by adding game-specific XML tags, colour
 * names and global commands. The constructor builds a resource provider, which registers extra tag
 * classes and command handlers once, guarded by a static flag, before the base constructor runs.
 * It then installs a colour lookup that resolves names against ColorLibrary. At runtime,
 * invokeCommand handles "global" commands that have a registered handler and passes every other
 * command to the base scene. The tag map and specialCommands are static, so every container shares
 * the same registrations.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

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
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.juicy.JuicyLeaderboardOwnRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.juicy.JuicyLeaderboardRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard.ASMLeaderboardOwnWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard.ASMLeaderboardRowWidget;

import java.util.Locale;

public class UIXContainer extends UIXScene {

	/**
	 * Read and set by createResourceProvider so that only the first construction injects features;
	 * because it is public, clearing it makes the next container inject again.
	 */
	public static boolean featuresInjected;

	public UIXContainer() {
		// The provider comes from a static helper because it must exist before super runs, and
		// calling it also performs the one-time injection, so custom tags are in place before the
		// base constructor executes.
		super(createResourceProvider());
		setCustomColorLookup(new IColorLookup() {
			@Override
			public Color getColor(String name) {
				try {
					// Names are upper-cased with the root locale, so "abc" is looked up as the
					// constant ABC on any device locale. Any exception, from an unknown constant
					// or a null name, falls through to the white fallback.
					return ColorLibrary.valueOf(name.toUpperCase(Locale.ROOT)).getColor();
				} catch (Exception e) {
					// do nothing
				}
				return Color.WHITE;
			}
		});
	}

	private static UIXResourceProvider createResourceProvider() {
		if(!featuresInjected) {
			injectFeatures();
			featuresInjected = true;
		}

		// Drawables come from the Resources service with the requested tint, skeletons are drawn
		// with GameUI's shared renderer, and getSkeleton yields null for every name.
		return new UIXResourceProvider() {
			@Override
			public Drawable getDrawable(String drawableName, Color tint) {
				return API.get(Resources.class).obtainDrawable(drawableName, tint);
			}

			@Override
			public CustomSkeletonRenderer getSkeletonRenderer() {
				return GameUI.get().getSkeletonRenderer();
			}

			@Override
			public Skeleton getSkeleton(String spineName) {
				return null;
			}
		};
	}

	/**
	 * Replaces the inherited provider after construction, so later lookups go through the new
	 * provider.
	 */
	public void setResourceProvider(UIXResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}

	/**
	 * Calls createStatics before any put. Each key is an XML element name that the scene resolves
	 * to the listed class, and putting a name that already exists replaces its earlier class.
	 */
	public static void injectFeatures() {
		createStatics();

		tagLookup.put("ioButton", UIXIOButton.class);
		tagLookup.put("IOJuicyCostButton", UIXJuicyCostButton.class);
		tagLookup.put("IOJuicyTextButton", UIXJuicyTextButton.class);
		tagLookup.put("progress", UIXProgress.class);
		tagLookup.put("rewardRow", UIXRewardsRow.class);
		tagLookup.put("IOEasyTextButton", UIXTextOffsetButton.class);
		tagLookup.put("notification", UIXNotificationWidget.class);
		tagLookup.put("leaderboardContainer", UIXLeaderboardContainer.class);
		tagLookup.put("defaultLeaderboardRowWidget", DefaultLeaderboardRowWidget.class);
		tagLookup.put("defaultLeaderboardBarrierWidget", DefaultLeaderboardBarrierWidget.class);
		tagLookup.put("defaultLeaderboardOwnRowWidget", DefaultLeaderboardOwnRowWidget.class);
		tagLookup.put("asmLeaderboardRowWidget", ASMLeaderboardRowWidget.class);
		tagLookup.put("asmLeaderboardOwnRowWidget", ASMLeaderboardOwnWidget.class);
		tagLookup.put("juicyLeaderboardRowWidget", JuicyLeaderboardRowWidget.class);
		tagLookup.put("juicyLeaderboardOwnRowWidget", JuicyLeaderboardOwnRowWidget.class);
		tagLookup.put("pedestal", UIXPedestal.class);
		tagLookup.put("defaultPedestalWidget", DefaultPedestalWidget.class);
		tagLookup.put("defaultPedestalBackground", DefaultPedestalBackground.class);
		tagLookup.put("patternWidget", UIXPatternWidget.class);

		// implementations of special commands

		specialCommands.put("showInfo", new ICommandHandler() {
			@Override
			public void invokeCommand(UIXTable table, String[] args) {
				InfoDialog.show(args[0], args[1], I18NKeys.OKAY.getKey());
			}
		});

	}

	/**
	 * Only an exact "global" target with a registered name is handled here, and a handler
	 * exception is printed instead of propagating. Unknown global names and all other targets go
	 * to the base implementation.
	 */
	@Override
	public void invokeCommand(UIXTable context, String commandTarget, String commandName, String[] args) {
		if(commandTarget.equals("global") && specialCommands.containsKey(commandName)) {

			try {
				specialCommands.get(commandName).invokeCommand(context, args);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			super.invokeCommand(context, commandTarget, commandName, args);
		}
	}

	/**
	 * Internal handling of context commands
	 */
	public interface ICommandHandler {
		void invokeCommand(UIXTable table, String[] args);
	}

	/**
	 * Keyed by command name and filled by injectFeatures. Being static, it is shared by every
	 * container.
	 */
	public static ObjectMap<String, ICommandHandler> specialCommands = new ObjectMap<>();
}
