/*
 * Full-screen consent dialog. It shows the consent text, two buttons that open the terms and
 * privacy pages through the platform URL navigator, and an accept button that runs the caller's
 * onAccept callback and then hides the dialog. The close button is hidden, so accepting is the
 * only way out that this dialog offers.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;

public class GDPRDialog extends ADialog {

	public static final String TERMS_OF_SERVICE_URL = "https://publisher.example/terms-of-service/";
	public static final String PRIVACY_POLICY_URL = "https://publisher.example/privpolicy/";
	public static final String SUBSCRIPTION_IOS_TERMS_OF_SERVICE_URL = "https://www.apple.com/legal/internet-services/itunes/dev/stdeula/";
	/**
	 * Set by the caller before the user presses accept. If it is null, the accept click does
	 * nothing and the dialog stays open.
	 */
	public Runnable onAccept;

	@Override
	protected void constructContent(Table contentTable) {
		Label mainTextLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.GDPR_MAIN_TEXT.getKey());
		mainTextLabel.setWrap(true);
		TextButtonWithOffset termsOfServiceButton = WidgetLibrary.BLUE_TEXT_BUTTON_WITH_OFFSET(I18NKeys.GDPR_TERMS.getKey());

		termsOfServiceButton.setOnClick(() -> {
			API.get(PlatformUtils.class).UrlNavigator().navigateToUrl(TERMS_OF_SERVICE_URL);
		});

		TextButtonWithOffset privacyPolicyButton = WidgetLibrary.BLUE_TEXT_BUTTON_WITH_OFFSET(I18NKeys.GDPR_PRIVACY_POLICY.getKey());

		privacyPolicyButton.setOnClick(() -> {
			API.get(PlatformUtils.class).UrlNavigator().navigateToUrl(PRIVACY_POLICY_URL);
		});

		TextButtonWithOffset acceptButton = WidgetLibrary.GREEN_BUTTON_WITH_OFFSET(I18NKeys.GDPR_I_ACCEPT.getKey());

		acceptButton.setOnClick(() -> {
			if(onAccept != null) {
				onAccept.run();
				// hide is posted to run on the render thread before a later frame, so it happens
				// after onAccept has run and the click handling has finished.
				Gdx.app.postRunnable(this::hide);
			}
		});

		contentTable.pad(0, 80, 50, 80).defaults().space(40);
		contentTable.add(mainTextLabel).growX().width(1100).spaceBottom(120);
		contentTable.row();
		contentTable.add(termsOfServiceButton);
		contentTable.row();
		contentTable.add(privacyPolicyButton);
		contentTable.row();
		contentTable.add(acceptButton).minWidth(420);

		hideCloseButton();
	}

	@Override
	protected void constructTitleSegment(Table mainTable) {
		titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
		titleLabel.setAlignment(Align.center);
		titleLabel.setWrap(true);
		titleLabel.setText(getDialogTitle());
		// The title wraps within a 1000-wide cell, wider than in other dialogs, to suit the bold
		// 50 title font returned below.
		mainTable.add(titleLabel).pad(50).width(1000);
	}

	@Override
	protected void initDialog() {
		// Dark backdrop from a one-pixel image stretched over the whole stage. With touch enabled
		// and fill parent, the dialog takes touches across the screen, so nothing behind it can be
		// pressed.
		setBackground(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.DARK_GRAY.getColor()));
		setTouchable(Touchable.enabled);
		setFillParent(true);
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.DIALOG_TITLE_GDPT.getKey();
	}

	@Override
	protected GameFont getTitleFont() {
		return GameFont.BOLD_50;
	}

}
