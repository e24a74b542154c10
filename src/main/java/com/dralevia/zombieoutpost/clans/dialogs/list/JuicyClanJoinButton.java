/*
 * A container showing one of four prebuilt buttons, apply, join, max or applied, chosen by a row's
 * PrimaryButtonType. setState swaps the shown button and wires its click; setEmpty returns to a
 * disabled apply button with no handlers. Buttons are reused, so each change resets enabled and
 * visual flags explicitly.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class JuicyClanJoinButton extends Container<JuicyTextButton> {

    private final JuicyTextButton applyButton;
    private final JuicyTextButton joinButton;
    private final JuicyTextButton maxButton;
    private final JuicyTextButton appliedButton;

    /**
     * Null after construction or setEmpty until setState is called.
     */
    public ClanListRowWidgetData.PrimaryButtonType getState() {
        return state;
    }

    private ClanListRowWidgetData.PrimaryButtonType state;

    public JuicyClanJoinButton() {
        applyButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_28, I18NKeys.APPLY.getKey());
        applyButton.addListener(UIUtils.getTouchdownConsumeListener());

        joinButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_28, I18NKeys.JOIN.getKey());
        joinButton.addListener(UIUtils.getTouchdownConsumeListener());

        maxButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_28, I18NKeys.MAX_SHORT.getKey());
        maxButton.addListener(UIUtils.getTouchdownConsumeListener());

        appliedButton = new JuicyTextButton(OffsetButton.Style.WHITE_GRAY_JUICY_60_20, GameFont.STROKED_28, I18NKeys.APPLIED.getKey());
        appliedButton.addListener(UIUtils.getTouchdownConsumeListener());

        // fill() stretches the shown button to the container's size; setEmpty then leaves it idle
        // and disabled.
        fill();
        setEmpty();
    }

    /**
     * Any other state, including null, shows the apply button, while getState() returns the
     * argument as passed. Only join and apply use the handler.
     */
    public void setState(ClanListRowWidgetData.PrimaryButtonType state, Runnable handler) {
        this.state = state;
        if (state == ClanListRowWidgetData.PrimaryButtonType.JOIN) {
            setActor(joinButton);
            // The button disables itself after the handler runs so a second tap sends nothing;
            // with a null handler a tap does nothing and it stays enabled.
            joinButton.setOnClick(() -> {
                if (handler == null) return;
                handler.run();
                joinButton.disable();
            });
            joinButton.setVisuallyEnabled(true);
            joinButton.enable();
        } else if (state == ClanListRowWidgetData.PrimaryButtonType.MAX) {
            setActor(maxButton);
            maxButton.setOnClick(() -> ToastSystem.getInstance().showToast(maxButton, I18NKeys.CANT_APPLY_CLAN_MAX_CAPACITY_TOAST.getKey(), 650f, GameFont.BOLD_24));
            maxButton.setVisuallyEnabled(true);
            maxButton.enable();
        } else if (state == ClanListRowWidgetData.PrimaryButtonType.APPLIED) {
            // Clickable but looking disabled, so a tap explains the state with a toast.
            setActor(appliedButton);
            appliedButton.setOnClick(() -> ToastSystem.getInstance().showToast(appliedButton, I18NKeys.ALREADY_APPLIED_TOAST.getKey(), GameFont.BOLD_24));
            appliedButton.enable();
            appliedButton.visuallyDisable();
        } else {
            setActor(applyButton);
            applyButton.setOnClick(() -> {
                if (handler == null) return;
                handler.run();
                applyButton.disable();
            });
            applyButton.setVisuallyEnabled(true);
            applyButton.enable();
        }
    }

    /**
     * Clears every click handler so no button can fire a previous row's callback.
     */
    public void setEmpty() {
        state = null;

        setActor(applyButton);
        applyButton.setStyle(OffsetButton.Style.BLUE_JUICY_55_20);
        applyButton.setText(I18NKeys.APPLY.getKey());
        applyButton.setOnClick(null);
        applyButton.disable();

        joinButton.setOnClick(null);
        joinButton.setVisuallyEnabled(true);
        joinButton.disable();

        maxButton.setOnClick(null);
        maxButton.setVisuallyEnabled(true);
        maxButton.disable();

        appliedButton.setOnClick(null);
        appliedButton.setVisuallyEnabled(true);
        appliedButton.disable();
    }
}
