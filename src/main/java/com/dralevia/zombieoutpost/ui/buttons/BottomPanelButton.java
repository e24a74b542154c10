/*
 * Bottom-panel icon button that routes every click through an overridable onClick hook and greys
 * itself out when disabled.
 */
package com.dralevia.zombieoutpost.ui.buttons;

public class BottomPanelButton extends MainUIIconButton {



    public static final OffsetButton.Style REGULAR_STYLE = OffsetButton.Style.WHITE_GRAY_40_20;

    public static final int BUTTON_WIDTH = 191;
    public static final int BUTTON_HEIGHT = 202;


    public BottomPanelButton(String icon, Runnable onClick) {
        this(icon, REGULAR_STYLE, onClick);
    }


    public BottomPanelButton(String icon, Style style, Runnable onClick) {
        super(style, icon);

        setOnClick(() -> {
            onClick(onClick);
        });
    }

    /**
     * setOnClick only forwards here, so overriding this changes what every click does.
     */
    protected void onClick(Runnable onClick) {
        onClick.run();
    }


    @Override
    public void disable() {
        enabled = false;
        visuallyDisable();
    }
}
