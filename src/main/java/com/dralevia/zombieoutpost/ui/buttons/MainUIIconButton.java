/*
 * An icon button for the main layout that draws a drop shadow under its background and can be put
 * into a locked state. While locked, a click shows an unlock toast instead of running the real
 * handler. The real handler is kept in onUnlockedTouchUp. setOnClick stores it and only passes it
 * to the parent while the button is visually enabled, so a lock set earlier is not overwritten.
 * unlock re-enables the visuals and restores the stored handler. List and weight are plain holders
 * for the IMainLayoutButton contract.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class MainUIIconButton extends IconOffsetButton implements IMainLayoutButton {


    /**
     * Drawn in drawBackground before the button's own background, so the background covers the
     * overlapping part.
     */
    private final Shadow shadow = new Shadow(this, 100, 8);
    private DynamicTableList list;
    private int weight;
    
    public MainUIIconButton(OffsetButton.Style style, Drawable icon) {
        super(style, icon);
    }

    public MainUIIconButton(OffsetButton.Style style, String iconDrawablePath) {
        super(style, iconDrawablePath);
        // Only this constructor gives the shadow a drawable, the style's background tinted black;
        // the Drawable constructor leaves the shadow's drawable unset.
        shadow.setShadowDrawable(Resources.getDrawable(style.getBackgroundPath(), Color.BLACK));
    }

    public Shadow getShadow () {
        return shadow;
    }

    @Override
    public DynamicTableList getList () {
        return list;
    }

    @Override
    public void setList (DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight () {
        return weight;
    }

    @Override
    public void setWeight (int weight) {
        this.weight = weight;
    }

    /**
     * The handler to run once the button is unlocked. It stays null until setOnClick is called, so
     * unlock before any setOnClick hands null to the parent.
     */
    private Runnable onUnlockedTouchUp;

    public void lockByGlobalLevel(int globalLevel) {
        String levelTitle = GameData.get().getLevelTitleFromGlobalLevel(globalLevel);
        String translatedKey = (String) API.get(Localization.class).getTranslatedKey(levelTitle);

        // The message is built once here, when the lock is applied; the toast later shows this
        // captured string rather than re-reading the level title.
        CharSequence failInfoSequence = API.get(Localization.class).format(I18NKeys.UNLOCKS_AT.getKey(), translatedKey);
        String failInfo = failInfoSequence.toString();
        super.visuallyDisable();
        // Replaces only the parent's click handler; onUnlockedTouchUp is left untouched so unlock
        // can restore it.
        super.setOnClick(() -> {
            ToastSystem.getInstance().showButtonUnlockToast(this, failInfo);
        });
    }

    public void lockByText(CharSequence text) {
        super.visuallyDisable();
        super.setOnClick(() -> {
            ToastSystem.getInstance().showButtonUnlockToast(this, text);
        });
    }

    public void lockByText(CharSequence text, Color color) {
        super.visuallyDisable();
        super.setOnClick(() -> {
            ToastSystem.getInstance().showButtonUnlockToast(this, text, color);
        });
    }

    public void lockByText(CharSequence text, CharSequence buttonText) {
        super.visuallyDisable();
        super.setOnClick(() -> {
            ToastSystem.getInstance().showButtonUnlockToast(this, text, buttonText);
        });
    }

    public void lockBySlotLevel (int slotId, int level) {
        String slotTitle = GameData.get().getSlotKeyByIndex(slotId);
        CharSequence translatedTitle = API.get(Localization.class).getTranslatedKey(slotTitle);

        // The shown level is level + 1, so passing 4 displays 5 in the UNLOCKS_AT_SLOT_LEVEL text.
        CharSequence failInfoSequence = API.get(Localization.class).format(I18NKeys.UNLOCKS_AT_SLOT_LEVEL.getKey(), translatedTitle, level + 1);
        String failInfo = failInfoSequence.toString();
        super.visuallyDisable();
        super.setOnClick(() -> {
            ToastSystem.getInstance().showButtonUnlockToast(this, failInfo);
        });
    }

    @Override
    public void setOnClick(Runnable runnable) {
        this.onUnlockedTouchUp = runnable;
        // While locked, the handler is only remembered, so the lock toast stays as the active
        // click action until unlock.
        if(this.visuallyEnabled) {
            super.setOnClick(onUnlockedTouchUp);
        }
    }

    public void unlock() {
        super.visuallyEnable();
        // If setOnClick was never called, this installs null as the click action.
        super.setOnClick(onUnlockedTouchUp);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }
}
