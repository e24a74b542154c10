/*
 * Builds a pooled row that shows an icon, a prompt and a go-to button for one way to acquire or
 * use a resource. Each setData call first resets the row to a bare state that shows only the
 * method name. It then looks the method up by name in the game data map, and if an entry exists it
 * fills in the title, the icon and the button. When the resource manager allows the method in a
 * dialog, the button gets a target. Otherwise it stays clickable but looks disabled, and a click
 * shows a toast explaining how to unlock it.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.GoToJuicyButton;

public class GoToRowWidget extends Table {

	private Image widgetIcon;
	private final ILabel resourcePromptLabel;
	private final GoToJuicyButton goToButton;

	static {
		// Registers a no-argument factory so the widget pool can create rows of this class on
		// demand.
		Pooling.WIDGET_POOL.addPool(GoToRowWidget::new, GoToRowWidget.class);
	}

	public GoToRowWidget () {
		// Ellipsis keeps a long title on one truncated line inside the fixed 565-wide label cell.
		resourcePromptLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#514543"));
		resourcePromptLabel.setEllipsis(true);
		goToButton = new GoToJuicyButton();
		Table content = constructContent();
		setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#bdada2")));

		// Fixes the row at 160 high, so the 155-high button fits inside it.
		add(content).growX().height(160);
	}

	private Table constructContent () {
		widgetIcon = new Image();
		widgetIcon.setScaling(Scaling.fit);
		Table contentTable = new Table();
		// The icon is a 90 square, 36 from the left edge and 54 before the label.
		contentTable.add(widgetIcon).size(90).padLeft(36).spaceRight(54f);
		contentTable.add(resourcePromptLabel).expandX().left().width(565);
		contentTable.add(goToButton).size(298, 155).expandY().top();
		return contentTable;
	}

	public void setData(URSData.AcquisitionMethod acquisitionMethod) {
		URSData.AcquisitionData acquisitionData = GameData.get().getUniversalResourceSystem().getAcquisitionDataMap().get(acquisitionMethod.getName());
		// The reset runs before the lookup so a reused row never keeps the previous method's
		// title, icon or click action. With no data entry, the row just shows the raw method name
		// and no button.
		setEmptyMethod(acquisitionMethod.getName());
		if (acquisitionData == null) return;
		configureGoToButton(acquisitionMethod, acquisitionData.getTitle(), acquisitionData.getName());
		resourcePromptLabel.setText(acquisitionData.getTitle());
		setIconDrawable(acquisitionData.getIconPath());
	}

	public void setData(URSData.UsageMethod usageMethod) {
		URSData.UsageData usageData = GameData.get().getUniversalResourceSystem().getUsageDataMap().get(usageMethod.getName());
		setEmptyMethod(usageMethod.getName());
		if (usageData == null) return;
		configureGoToButton(usageMethod, usageData.getTitle(), usageData.getName());
		resourcePromptLabel.setText(usageData.getTitle());
		setIconDrawable(usageData.getIconPath());
	}

	private void setEmptyMethod(String methodName) {
		goToButton.disable();
		goToButton.setOnClick(null);
		goToButton.setVisible(false);
		resourcePromptLabel.setText(methodName);
		widgetIcon.setDrawable(null);
	}

	private void setIconDrawable(String iconPath) {
		// A null, blank or unregistered icon path clears the icon instead of failing.
		if (iconPath != null && !iconPath.trim().isEmpty()) {
			if (!Resources.hasDrawable(iconPath)) {
				widgetIcon.setDrawable(null);
				return;
			}
			Drawable drawable = Resources.getDrawable(iconPath);
			widgetIcon.setDrawable(drawable);
		} else {
			widgetIcon.setDrawable(null);
		}
	}

	private URSData.ATargetDataInstance createTargetDataInstance (String methodName, String target) {
		// A null or blank target yields null, which makes configureGoToButton fall back to the
		// data entry's name as the target.
		if (target == null || target.trim().isEmpty()) return null;
		return URSData.TargetDataInstanceFactory.createTargetDataInstance(methodName, target);
	}

	private void configureGoToButton(URSData.Method method, String title, String name) {
		URSManager ursManager = API.get(URSManager.class);
		// The button is re-enabled in both branches; only its look and its click action differ.
		goToButton.enable();
		goToButton.setVisible(true);
		if (ursManager.canShowInDialog(method)) {
			goToButton.visuallyEnable();
			URSData.ATargetDataInstance instance = createTargetDataInstance(method.getName(), method.getTarget());
			if (instance != null) {
				goToButton.setTarget(instance);
			} else {
				goToButton.setTarget(name);
			}
		} else {
			goToButton.visuallyDisable();
			// A click action is set only here; in the other branch it stays cleared from
			// setEmptyMethod.
			goToButton.setOnClick(() -> showLockedToast(method.getName(), title));
		}
	}

	private void showLockedToast(String methodName, String title) {
		URSManager ursManager = API.get(URSManager.class);
		String criteriaText = ursManager.buildUnlockCriteriaText(methodName);
		Localization loc = API.get(Localization.class);
		// The detailed message needs both the unlock criteria text and a title. If either is null
		// or empty, the generic locked message is shown instead; for example, a title with empty
		// criteria text still gets the generic message.
		if (criteriaText != null && !criteriaText.isEmpty() && (title != null && !title.isEmpty())) {
			// The title is treated as a localization key and translated before it goes into the
			// message.
			CharSequence translatedMethod = loc.getTranslatedKey(title);
			String formattedText = loc.format(
							I18NKeys.FEATURE_UNLOCK_TOAST.getKey(),
							translatedMethod,
							criteriaText)
					.toString();
			ToastSystem.getInstance().showButtonUnlockToast(goToButton, formattedText, Color.GRAY);
		} else {
			CharSequence lockedText = loc.getTranslatedKey(I18NKeys.THIS_FEATURE_LOCKED.getKey());
			ToastSystem.getInstance().showButtonUnlockToast(goToButton, lockedText, Color.GRAY);
		}
	}

}
