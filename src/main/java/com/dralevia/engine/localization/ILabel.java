/*
 * A scene2d label that treats text beginning with '@' as a localization key. The key is stripped
 * of its '@' and stored, and the translated or formatted string from the Localization service is
 * shown. Every displayed change goes through applyText, which also marks the optional dynamic-font
 * data dirty. setDynamic(true) attaches a DynamicLabelController.Data for this label and registers
 * it with the controller. While dynamic, changes to size, style, text, font type, fill fractions
 * and fit mode mark that data dirty, validate lets the controller act first, and the preferred
 * size becomes the current size.
 */
package com.dralevia.engine.localization;

import com.badlogic.gdx.scenes.scene2d.ui.LabelPMA;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;

public class ILabel extends LabelPMA {
    /**
     * One buffer shared by all instances; initWith resets it to length zero before each key
     * extraction.
     */
    private static final CharArray builder = new CharArray();

    /**
     * Text after the '@' of the last key text passed through initWith, or null when that text was
     * not a key; every format overload uses it.
     */
    private String key;
    /**
     * Created on the first setDynamic(true) and dropped on setDynamic(false), so it is non-null
     * exactly while dynamic is true; each use below checks isDynamic first.
     */
    private DynamicLabelController.Data dynamicLabelData;
    private boolean dynamic;
    private String fontType;

    public String getKey () {
        return key;
    }

    public DynamicLabelController.Data getDynamicLabelData () {
        return dynamicLabelData;
    }

    public boolean isDynamic () {
        return dynamic;
    }

    public String getFontType () {
        return fontType;
    }

    public ILabel (CharSequence text, LabelStyle style, String fontType) {
        super(text, style);
        this.fontType = fontType;
        initWith(text);
    }

    // text starting with '@' is treated as a localization key
    private void initWith (CharSequence text) {
        // Example: "@menu.play" stores key "menu.play" and shows its translation; "play", an empty
        // string or null set the key to null and show nothing here.
        if (text != null && text.length() != 0 && text.charAt(0) == '@') {
            CharArray builder = ILabel.builder;
            builder.setLength(0);
            builder.append(text, 1, text.length());
            key = builder.toString();
            applyText(API.get(Localization.class).getTranslatedKey(key));
        } else key = null;
    }

    // always translate
    @Override
    public void setText (CharSequence newText) {
        setText(newText, true);
    }

    public void setText (CharSequence newText, boolean translate) {
        // The text is shown as given and the key field keeps its previous value, so later format
        // calls still use the old key.
        if (!translate) {
            applyText(newText);
            return;
        }

        initWith(newText);
        // Text without a leading '@' is shown unchanged.
        applyText(key != null ? API.get(Localization.class).getTranslatedKey(newText) : newText);
    }

    public void setText (CharSequence key, CharSequence arg0) {
        initWith(key);
        // For "@score" with "12", the stored key "score" is formatted with that argument; text
        // without a leading '@' is shown as is and the argument is ignored.
        applyText(this.key != null ? API.get(Localization.class).format(this.key, arg0) : key);
    }

    public void setText (CharSequence key, int arg0, int arg1) {
        initWith(key);
        applyText(this.key != null ? API.get(Localization.class).format(this.key, arg0, arg1) : key);
    }

    // propagating everything back to localization
    public void format(String arg0) {
        // Each overload replaces the shown text with the localized string for the key from the
        // last '@' text, formatted with the given arguments.
        applyText(API.get(Localization.class).format(key, arg0));
    }

    public void format(CharSequence arg0) {
        applyText(API.get(Localization.class).format(key, arg0));
    }

    public void format(CharSequence arg0, CharSequence arg1) {
        applyText(API.get(Localization.class).format(key, arg0, arg1));
    }

    public void format(CharSequence arg0, CharSequence arg1, int arg2) {
        applyText(API.get(Localization.class).format(key, arg0, arg1, arg2));
    }

    public void format(CharSequence arg0, int arg1) {
        applyText(API.get(Localization.class).format(key, arg0, arg1));
    }

    public void format(CharSequence arg0, int arg1, int arg2) {
        applyText(API.get(Localization.class).format(key, arg0, arg1, arg2));
    }

    public void format(int arg0) {
        applyText(API.get(Localization.class).format(key, arg0));
    }

    public void format(int arg0, int arg1) {
        applyText(API.get(Localization.class).format(key, arg0, arg1));
    }

    public void format(int arg0, CharSequence arg1) {
        applyText(API.get(Localization.class).format(key, arg0, arg1));
    }

    public void format(int arg0, CharSequence arg1, CharSequence arg2) {
        applyText(API.get(Localization.class).format(key, arg0, arg1, arg2));
    }

    public void format(float arg0) {
        applyText(API.get(Localization.class).format(key, arg0));
    }

    public void format(float arg0, float arg1) {
        applyText(API.get(Localization.class).format(key, arg0, arg1));
    }

    /**
     * Enables/disables dynamic font support on this label.
     */
    public void setDynamic(boolean enable) {
        dynamic = enable;
        DynamicLabelController.Data data = dynamicLabelData;
        if (!dynamic) {
            // Disabling a label that was never dynamic changes nothing else.
            if (data == null) return;

            DynamicLabelController.disable(data);
            // Dropping the data means a later enable builds fresh data with the font type current
            // at that time.
            dynamicLabelData = null;

            return;
        }

        if (data == null) {
            // Created only once per enable cycle; enabling an already dynamic label reuses the
            // data and registers it again.
            dynamicLabelData = data = new DynamicLabelController.Data(this);
            data.setFontType(fontType);
        }

        DynamicLabelController.enable(data);
    }

    public void setFontType (String fontType) {
        this.fontType = fontType;
        if (isDynamic()) {
            // Only pushed while dynamic; otherwise the field is read when the data is next
            // created.
            dynamicLabelData.setFontType(fontType);
            dynamicLabelData.markDirty();
        }
    }

    @Override
    public void validate () {
        if (isDynamic()) {
            DynamicLabelController.validate(dynamicLabelData);
        }
        super.validate();
    }

    @Override
    protected void sizeChanged () {
        super.sizeChanged();
        if (isDynamic()) {
            dynamicLabelData.markDirty();
        }
    }

    @Override
    public void setStyle (LabelStyle style) {
        super.setStyle(style);
        if (isDynamic()) {
            dynamicLabelData.markDirty();
        }
    }

    /**
     * All text changes end here so the dynamic data is marked dirty after each one.
     */
    private void applyText (CharSequence text) {
        super.setText(text);
        if (isDynamic()) {
            dynamicLabelData.markDirty();
        }
    }

    /**
     * Calls super.setStyle directly, which skips this class's setStyle override and its markDirty;
     * while dynamic, the data's controller-applying flag is raised only for the duration of that
     * call.
     */
    public void applyStyleFromController (LabelStyle style) {
        if (!isDynamic()) {
            super.setStyle(style);
            return;
        }

        dynamicLabelData.setControllerApplyingStyle(true);
        super.setStyle(style);
        dynamicLabelData.setControllerApplyingStyle(false);
    }

    public void setFillFractions (float x, float y) {
        // Ignored when not dynamic; the values are not kept for a later enable.
        if (!isDynamic()) return;

        dynamicLabelData.setFillXFraction(x);
        dynamicLabelData.setFillYFraction(y);
        dynamicLabelData.markDirty();
    }

    public void setFitMode (DynamicLabelController.FitMode mode) {
        if (!isDynamic()) return;

        dynamicLabelData.setFitMode(mode);
        dynamicLabelData.markDirty();
    }

    @Override
    public float getPrefWidth () {
        // While dynamic the preferred size is the current size, so containers size this label by
        // their own constraints rather than by its text; the getContent methods below still report
        // the text size.
        if (isDynamic()) {
            return getWidth();
        } else {
            return super.getPrefWidth();
        }
    }

    @Override
    public float getPrefHeight () {
        if (isDynamic()) {
            return getHeight();
        } else {
            return super.getPrefHeight();
        }
    }

    public float getContentPrefWidth() {
        return super.getPrefWidth();
    }

    public float getContentPrefHeight() {
        return super.getPrefHeight();
    }
}
