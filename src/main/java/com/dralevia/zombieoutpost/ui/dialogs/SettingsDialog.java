/*
 * Builds and runs the game's settings dialog: volume sliders, haptics and camera-shake switches, a
 * language button laid over the title, community and link buttons, and a version label.
 * constructContent builds everything once and registers the dialog for engine events. Each show()
 * then re-reads stored data to sync the switches, reset the hidden version-click counter and gate
 * the restore-purchases button. Subscription status is re-checked on construction, on show and on
 * core-data or subscription events, and each check rebuilds the row of extra buttons. Switch
 * changes are saved at once; volume changes go to SaveData setters and the audio controller.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.EngineFeatures;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.auth.UserLoggedIn;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.sub.SubscriptionDataFetchedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SubscriptionManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.screens.CreditsScreen;
import com.dralevia.zombieoutpost.ui.widgets.SwitchWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class SettingsDialog extends ADialog implements EventListener {

	public final static String TERMS_OF_SERVICE_URL = "https://publisher.example/terms-of-service/";

	public final static String PRIVACY_POLICY_URL = "https://publisher.example/privpolicy/";

	/**
	 * Holds the restore-purchases and subscriptions buttons. invalidateSubsButtons empties and
	 * refills it on every subscription check, so its contents depend on platform and subscription
	 * state rather than on construction order.
	 */
	private Table additionalButtonsTable;
	private ILabel versionLabel;
	/**
	 * True only when the subscription status returned for the product id in checkSubscriptions is
	 * ACTIVE; any other status leaves it false.
	 */
	private boolean subscribed = false;

	/**
	 * Created in the construct methods and synced from stored values in show(), so show() must not
	 * run before constructContent.
	 */
	private SwitchWidget cameraShakeSwitchWidget;
	private SwitchWidget hapticEngineSwitchWidget;

	private TextOffsetButton subscriptionsButton;
	private TextOffsetButton restorePurchasesButton;

	@Override
	protected void constructContent(Table content) {
		// Registering here lets the @EventHandler methods below re-run checkSubscriptions whenever
		// core data or subscription data arrives.
		API.get(EventModule.class).registerEventListener(this);

		Table soundSettingsSegment = constructSoundSettingsSegment();
		Table communitySegment = constructCommunitySegment();
		Table usefulLinksSegment = constructUsefulLinksSegment();
		Table cameraShakeSwitchSegment = constructCameraShakeSwitchSegment();

		versionLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.VERSION.getKey());
		// Fills the localized version text with the build's version string; setVersion can later
		// replace it through the same format call.
		versionLabel.format(BUILD_CONFIG_DATA.getVersion());
		versionLabel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// version clicked
				SettingsDialog.this.versionClicked();
			}
		});

		// Padding order is top, left, bottom, right, giving 70 above, 30 below and 65 on each
		// side.
		content.pad(70, 65, 30, 65);

		content.add(soundSettingsSegment).growX();
		content.row();
		content.add(cameraShakeSwitchSegment).growX().spaceTop(40);
		content.row();
		content.add(communitySegment).growX().spaceTop(70);
		content.row();
		content.add(usefulLinksSegment).growX().spaceTop(75);
		content.row();
		content.add(versionLabel).spaceTop(70);

		// Runs last because invalidateSubsButtons uses additionalButtonsTable and both
		// subscription buttons, which exist only after constructUsefulLinksSegment has run.
		checkSubscriptions();
	}

	private Table constructCameraShakeSwitchSegment() {
		// The first callback handles switching on and the second switching off; each writes the
		// flag to the player's save data and saves immediately.
		cameraShakeSwitchWidget = new SwitchWidget(() -> {
			API.get(SaveData.class).get().setCameraShakeOn(true);
			API.get(SaveData.class).save();
		}, () -> {
			API.get(SaveData.class).get().setCameraShakeOn(false);
			API.get(SaveData.class).save();
		});

		ILabel title = Labels.make(GameFont.BOLD_32, Color.valueOf("#847d74"), I18NKeys.CAMERA_SHAKE.getKey());

		Table cameraShake = new Table();
		cameraShake.defaults().expandX();
		cameraShake.add(title).left().padLeft(20);
		// expandX on both cells splits the row, so the title sits at the left edge and the 160x84
		// switch at the right.
		cameraShake.add(cameraShakeSwitchWidget).size(160,84).right();

		return cameraShake;
	}

	private Table constructHapticEngineSwitchSegment() {
		UserPreferences userPreferences = API.get(UserPreferences.class);
		// Same on/off callback pattern as the camera-shake switch, but the flag lives in user
		// preferences rather than the player save.
		hapticEngineSwitchWidget = new SwitchWidget(() -> {
			userPreferences.getUserPrefData().setHapticsEnabled(true);
			userPreferences.save();
		}, () -> {
			userPreferences.getUserPrefData().setHapticsEnabled(false);
			userPreferences.save();
		});

		ILabel title = Labels.make(GameFont.BOLD_32, Color.valueOf("#847d74"), I18NKeys.HAPTIC_ENGINE.getKey());

		Table hapticEngine = new Table();
		hapticEngine.defaults().expandX();
		hapticEngine.add(title).left().padLeft(20);
		hapticEngine.add(hapticEngineSwitchWidget).size(160,84).right();

		return hapticEngine;
	}

	@Override
	protected void constructTitleSegment(Table content) {
		super.constructTitleSegment(content);

		// The icon name comes from the selected locale's language code, so English gives
		// "ui-lang-en"; every supported language needs a matching drawable.
		String languageIconName = "ui-lang-" + API.get(UserPreferences.class).getUserPrefData().getUserSelectedLanguage().getLocale().getLanguage();

		IconOffsetButton languageButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, languageIconName);
		languageButton.setOnClick(() -> DialogManager.show(SelectLanguageDialog.class));

		Table button = new Table();
		// A fill-parent table added with addActor overlays the title instead of taking a layout
		// cell, so expand().left() pins the button to the title's left edge.
		button.setFillParent(true);
		button.add(languageButton).width(200).height(160).expand().left().padLeft(20);

		content.addActor(button);
	}

	private Table constructUsefulLinksSegment() {
		Label usefulLinks = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.USEFUL_LINKS.getKey());
		usefulLinks.setAlignment(Align.center);

		TextOffsetButton privacyPolicy = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_32, I18NKeys.GDPR_PRIVACY_POLICY.getKey());
		privacyPolicy.getLabel().setWrap(true);
		privacyPolicy.getLabel().setAlignment(Align.center);
		// A fixed 406 width with wrapping keeps long translations on several lines instead of
		// widening the button.
		privacyPolicy.getLabelCell().width(406);
		privacyPolicy.setOnClick(this::onPrivacyPolicyClicked);

		TextOffsetButton termsOfService = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_32, I18NKeys.GDPR_TERMS.getKey());
		termsOfService.getLabel().setWrap(true);
		termsOfService.getLabel().setAlignment(Align.center);
		termsOfService.getLabelCell().width(406);
		termsOfService.setOnClick(this::onTermsOfUseClicked);

		Table links = new Table();
		links.defaults().grow().space(30);
		links.add(privacyPolicy);
		links.add(termsOfService);

		TextOffsetButton credits = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_32, I18NKeys.CREDITS.getKey());
		credits.getLabel().setWrap(true);
		credits.getLabel().setAlignment(Align.center);
		credits.getLabelCell().width(406);
		credits.setOnClick(() -> {
			CustomScreenManager.show(CreditsScreen.class).show();
		});

		restorePurchasesButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_32, I18NKeys.RESTORE_PURCHASES.getKey());
		restorePurchasesButton.getLabel().setAlignment(Align.center);
		restorePurchasesButton.getLabel().setWrap(true);
		restorePurchasesButton.getLabelCell().width(406);
		// The restore request goes to the platform's billing service; any result arrives outside
		// this dialog.
		restorePurchasesButton.setOnClick(() -> {
			API.get(PlatformUtils.class).Billing().restore();
		});

		subscriptionsButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_28, I18NKeys.SUBSCRIPTIONS.getKey());
		subscriptionsButton.setOnClick(() -> DialogManager.show(SubscriptionsDialog.class));

		additionalButtonsTable = new Table();
		additionalButtonsTable.defaults().space(30).grow();

		Table content = new Table();
		content.defaults().growX().space(30);
		content.add(usefulLinks);
		content.row();
		content.add(links).spaceTop(40);
		content.row();
		content.add(credits);
		content.row();
		content.add(additionalButtonsTable);

		return content;
	}

	public void onPrivacyPolicyClicked() {
		// Inside a GDPR region, with the ad feature enabled, this opens consent settings instead
		// of the policy page. The consent-management dialog is used when that feature is enabled
		// and its service exists; otherwise the ad SDK's consent flow is shown.
		if(EngineFeatures.AppLovin.isEnabled() && API.get(PlatformUtils.class).Ads().isInGDPR()) {
			if(EngineFeatures.Usercentrics.isEnabled() && API.get(PlatformUtils.class).Cmp() != null) {
				API.get(PlatformUtils.class).Cmp().showConsentDialog();
			} else {
				API.get(PlatformUtils.class).Ads().showAppLovinConsentFlow();
			}
		} else {
			API.get(PlatformUtils.class).UrlNavigator().navigateToUrl(PRIVACY_POLICY_URL);
		}
	}

	public void onTermsOfUseClicked() {
		API.get(PlatformUtils.class).UrlNavigator().navigateToUrl(TERMS_OF_SERVICE_URL);
	}

	private Table constructSoundSettingsSegment() {
		PlayerData data = API.get(SaveData.class).get();

		// Each sound widget reports a volume from 0 to 1. The callback stores it in the save data
		// and sets the matching audio parameter on the world listener, so the change is heard at
		// once.
		SoundWidget sfxWidget = new SoundWidget("ui-sound-on-icon", "ui-sound-off-icon", (newVolume) -> {
			API.get(SaveData.class).setSoundCurrentVolume(newVolume);
			AudioManager.controller().setRTPCValue("sfx_volume", newVolume, AudioController.WORLD_LISTENER);
		});
		// The field is set directly, without the callback, so building the dialog does not write
		// audio settings back; the slider moves into place when the progress bar is first sized.
		sfxWidget.volume = data.currentSoundVolume;

		SoundWidget musicWidget = new SoundWidget("ui-music-on-icon", "ui-music-off-icon", (newVolume) -> {
			API.get(SaveData.class).setMusicCurrentVolume(newVolume);
			AudioManager.controller().setRTPCValue("MUSIC_VOLUME", newVolume, AudioController.WORLD_LISTENER);
		});
		musicWidget.volume = data.currentMusicVolume;

		Table sound = new Table();
		sound.defaults().spaceTop(40).growX();
		sound.add(sfxWidget);
		sound.row();
		sound.add(musicWidget);
		sound.row();
		sound.add(constructHapticEngineSwitchSegment());

		return sound;
	}

	private void showErrorDialog () {
		InfoDialog infoDialog = DialogManager.show(InfoDialog.class);
		InfoDialog.show("Something went wrong", "please contact to support", "contact us", new Runnable() {
			@Override
			public void run() {
				API.get(PlatformUtils.class).Support().showSupportService();
			}
		});
	}

	private Table constructCommunitySegment() {
		CommunityButton discordButton = new CommunityButton(Resources.getDrawable("ui-discord-icon"), () -> API.get(PlatformUtils.class).UrlNavigator().navigateToUrl("https://discord.gg/exampleinvite"));
		CommunityButton redditButton = new CommunityButton(Resources.getDrawable("ui-reddit-icon"), () -> API.get(PlatformUtils.class).UrlNavigator().navigateToUrl("https://www.reddit.com/r/ExampleGame/"));
		CommunityButton facebookButton = new CommunityButton(Resources.getDrawable("ui-facebook-icon"), () -> API.get(PlatformUtils.class).UrlNavigator().navigateToUrl("https://www.facebook.com/ExampleGame/"));
		CommunityButton youtubeButton = new CommunityButton(Resources.getDrawable("ui-youtube-icon"), () -> API.get(PlatformUtils.class).UrlNavigator().navigateToUrl("https://www.youtube.com/@ExampleGame"));

		Label communityLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.COMMUNITY.getKey());
		communityLabel.setAlignment(Align.center);

		Table community = new Table();
		// The fixed 200x190 size and 60 right spacing apply to every cell, including the label's.
		community.defaults().growX().spaceRight(60).width(200).height(190);
		// colspan(4) centers the heading over the four icon buttons in the row below.
		community.add(communityLabel).colspan(4);
		community.row();
		community.add(discordButton);
		community.add(redditButton);
		community.add(facebookButton);
		community.add(youtubeButton);

		return community;
	}

	@Override
	public void show() {
		// The subscription check is repeated on each show because status may have changed since
		// the dialog was built.
		super.show();
		checkSubscriptions();

		// The hidden debug gesture starts over each time the dialog opens, so clicks from earlier
		// visits do not count.
		versionClickCounter = 0;

		PlayerData data = API.get(SaveData.class).get();
		UserPreferences userPreferences = API.get(UserPreferences.class);

		// Switch states are reapplied on every show so they match values that may have changed
		// elsewhere.
		if (data.isCameraShakeOn()) {
			cameraShakeSwitchWidget.switchOn(false);
		} else {
			cameraShakeSwitchWidget.switchOff(false);
		}

		if (userPreferences.getUserPrefData().isHapticsEnabled()) {
			hapticEngineSwitchWidget.switchOn(false);
		} else {
			hapticEngineSwitchWidget.switchOff(false);
		}

		// Restore purchases is clickable only from global level 4; below that the button is
		// disabled, if it is shown at all.
		if(data.globalLevel >= 4) {
			restorePurchasesButton.enable();
		} else {
			restorePurchasesButton.disable();
		}
	}

	// more than 10 clicks on the version label open the ads debugger in debug mode
	int versionClickCounter = 0;
	private void versionClicked() {
		// Outside debug mode the counter never moves.
		if(!EngineGlobal.isDebugMode()) return;

		versionClickCounter++;
		// The check is >10, so the 11th click opens the ads debugger, and every click after it
		// opens it again until show() resets the counter.
		if (versionClickCounter > 10) {
			API.get(PlatformUtils.class).Ads().showDebug();
		}
	}

	@EventHandler
	public void onCoreDataLoaded (CoreDataReadyEvent event) {
		checkSubscriptions();
	}

	@EventHandler
	public void onSubUpdate (SubscriptionDataFetchedEvent e) {
		checkSubscriptions();
	}

	private void checkSubscriptions () {
		// Any status other than ACTIVE, including expired or unknown, counts as not subscribed.
		subscribed = API.get(SubscriptionManager.class).getSubscriptionStatus("com.dralevia.zombieoutpost.bunkersociety") == SubscriptionManager.SubscriptionStatus.ACTIVE;
		invalidateSubsButtons();
	}

	private void invalidateSubsButtons () {
		// clearChildren first, so repeated checks never add a button twice.
		additionalButtonsTable.clearChildren();

		// Restore purchases is listed only on Desktop and iOS; on other platforms it stays out of
		// the table even though show() still enables or disables it.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.iOS) {
			additionalButtonsTable.add(restorePurchasesButton);
		}

		if(subscribed) {
			additionalButtonsTable.add(subscriptionsButton);
		}
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.DIALOG_TITLE_SETTINGS.getKey();
	}

	@EventHandler
	public void userLoginStateChanged(UserLoggedIn userLoggedIn) {
	}

	/**
	 * Replaces the version argument in the existing label text; it needs constructContent to have
	 * created versionLabel.
	 */
	public void setVersion(String versioning) {
		versionLabel.format(versioning);
	}

	/**
	 * A mute icon next to a bar that doubles as a 0 to 1 slider. Tapping the bar sets the volume
	 * from the tap position, dragging the knob changes it by the drag distance, and tapping the
	 * icon toggles mute. Each path clamps the volume, reports it through the callback and redraws
	 * the slider.
	 */
	private static class SoundWidget extends Table {
		private float volume;
		/**
		 * Remembers the volume before muting so unmuting restores it. Tap and drag store every new
		 * value here, including 0, and the icon handler treats a stored 0 as "restore to full".
		 */
		private float lastBiggerThanZeroVolume;
		private final PressableTable iconTable;
		private final Drawable onIconDrawable;
		private final Drawable offIconDrawable;
		private final Image icon;
		private final SoundChangeRunnable runnable;
		private final ProgressBarWithBorder progressBar;
		private final Table sliderButton;

		public SoundWidget (String onIconName, String offIconName, SoundChangeRunnable soundChangeRunnable) {
			runnable = soundChangeRunnable;
			iconTable = new PressableTable();
			onIconDrawable = Resources.getDrawable(onIconName);
			offIconDrawable = Resources.getDrawable(offIconName);
			icon = new Image(onIconDrawable, Scaling.fit);

			iconTable.add(icon).grow();

			sliderButton = constructSliderButton();

			// Overriding sizeChanged repositions the knob after layout; before that the bar's
			// width is 0, so the knob could not be placed by fraction.
			progressBar = new ProgressBarWithBorder("ui-white-squircle-35", "ui-white-squircle-25", "ui-white-squircle-border-25", ColorLibrary.WHITE.getColor(), Color.valueOf("#7ed97b"), Color.valueOf("#848383")) {
				@Override
				protected void sizeChanged() {
					super.sizeChanged();

					adjustSlider();
				}
			};
			// A maximum of 1 lets the volume value serve directly as the fill fraction.
			progressBar.setMaxProgress(1);
			progressBar.addActor(sliderButton);
			progressBar.addListener(new InputListener(){
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// The tap position becomes a fraction of the bar width: a tap at x=150 on a
					// 600-wide bar gives 0.25. Taps outside the bar clamp to 0 or 1.
					float result = x / progressBar.getWidth();
					volume = MathUtils.clamp(result, 0, 1);

					runnable.update(volume);

					lastBiggerThanZeroVolume = volume;

					adjustSlider();

					return true;
				}
			});

			// 55 units separate the 125x107 icon from the bar, and the bar takes the remaining
			// width.
			defaults().space(55);
			add(iconTable).size(125, 107);
			add(progressBar).height(45).growX();
		}

		private Table constructSliderButton() {
			Image sliderIcon = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#acacac")));
			Table sliderIconTable = new Table();
			sliderIconTable.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#848383")));
			sliderIconTable.add(sliderIcon).grow().pad(8);

			Table sliderButtonTable = new Table();
			sliderButtonTable.setTouchable(Touchable.enabled);
			// The 150x150 touch area is larger than the 80-unit visible knob, which makes the knob
			// easier to grab.
			sliderButtonTable.setSize(150, 150);
			sliderButtonTable.add(sliderIconTable).size(80).expand();

			addIconListener();

			sliderButtonTable.addListener(new ActorGestureListener() {
				@Override
				public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
					super.pan(event, x, y, deltaX, deltaY);

					// Volume follows the horizontal drag distance, not the bar width: a 100-unit
					// drag to the right adds 0.12.
					volume += deltaX * 0.0012f;
					volume = MathUtils.clamp(volume,0,1);
					runnable.update(volume);

					lastBiggerThanZeroVolume = volume;

					adjustSlider();
				}
			});

			return sliderButtonTable;
		}

		private void addIconListener () {
			iconTable.setOnClick(() -> {
				// A muted widget unmutes to the remembered volume, or to 1 if that is 0; any other
				// volume mutes to 0.
				if (volume == 0){
					icon.setDrawable(onIconDrawable);
					if (lastBiggerThanZeroVolume != 0) {
						volume = lastBiggerThanZeroVolume;
					} else {
						volume = 1;
					}
				} else {
					icon.setDrawable(offIconDrawable);
					volume = 0;
				}

				runnable.update(volume);

				adjustSlider();
			});
		}

		private void adjustSlider () {
			// The knob is centered on the fill edge and vertically on the bar. With a 600 width,
			// 45 height and volume 0.5, it lands at x = 300 - 75 = 225 and y = -(150 - 45) / 2 =
			// -52.5.
			sliderButton.setPosition(progressBar.getWidth() * volume - sliderButton.getWidth() * 0.5f, -(sliderButton.getHeight() - progressBar.getHeight()) * 0.5f);
			progressBar.setCurrentProgress(volume);

			updateIcon();
		}

		/**
		 * The icon is chosen from the volume alone, so every path that calls adjustSlider leaves
		 * the icon consistent with the volume.
		 */
		private void updateIcon () {
			if (volume == 0){
				icon.setDrawable(offIconDrawable);
			} else {
				icon.setDrawable(onIconDrawable);
			}
		}

		private interface SoundChangeRunnable {
			void update(float newVolume);
		}
	}

	/**
	 * An OffsetButton showing one community icon; the supplied runnable, which opens that
	 * community's page, runs on click.
	 */
	private class CommunityButton extends OffsetButton {

		private final Drawable iconDrawable;

		/**
		 * buildInner reads iconDrawable, so the field is assigned before build is called.
		 */
		public CommunityButton(Drawable iconDrawable, Runnable runnable) {
			this.iconDrawable = iconDrawable;

			// Every community button uses the same white-gray style as the language button.
			build(Style.WHITE_GRAY_35_30);
			setOnClick(runnable);
		}

		@Override
		protected void buildInner(Table inner) {
			super.buildInner(inner);

			Image icon = new Image(iconDrawable, Scaling.fit);
			inner.pad(15, 20, 17, 27).defaults().space(58);
			inner.add(icon);
		}
	}
}
