/*
 * Animates a scene2d Label's text from a start number to an end number over a TemporalAction's
 * duration. begin writes the start value into one reused CharArray, and each update interpolates
 * and rewrites the label from that same buffer. reset clears the per-use fields so that a pooled
 * instance starts fresh.
 */
package com.dralevia.zombieoutpost.ui.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;

public class LabelNumberToAction extends TemporalAction {

    private float startNum;
    private float endNum;
    private String prefix;
    private Label label;
    private String key;
    private CharArray builder = new CharArray();

    public LabelNumberToAction () {
    }

    public void setStartNum(float startNum) {
        this.startNum = startNum;
    }

    public void setEndNum(float endNum) {
        this.endNum = endNum;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static LabelNumberToAction make (int startX, int endX, float duration, Interpolation interpolation) {
        // Obtained through Actions.action, so the instance comes from the action pool, and reset
        // runs when it is returned.
        LabelNumberToAction action = Actions.action(LabelNumberToAction.class);
        action.setDuration(duration);
        action.set(startX, endX);
        action.setInterpolation(interpolation);
        return action;
    }

    public void set(float startNum, float endNum) {
        this.startNum = startNum;
        this.endNum = endNum;
    }

    @Override
    protected void begin() {
        // Only Label actors are driven; for any other actor label stays null and update does
        // nothing.
        if (actor instanceof Label) {
            label  = (Label) actor;
            builder.setLength(0);
            if (prefix != null) {
                builder.append(prefix);
            }
            // begin always shows the prefix and start value, even when a key is set; the key only
            // applies from the first update.
            builder.append(startNum);
            label.setText(builder);
        }
    }

    @Override
    protected void update(float percent) {
        if (label != null) {
            // Linear blend of the eased percent, truncated by the int cast: start 0, end 250 and
            // percent 0.999 give 249.
            int currNum = (int) (startNum + ((endNum - startNum) * percent));
            builder.setLength(0);
            // When a key is set, the localized format string replaces both prefix and number.
            if (key != null) {
                CharSequence format = API.get(Localization.class).format(key, currNum);
                builder.append(format);
            }else {
                if (prefix != null) {
                    builder.append(prefix);
                }
                builder.append(currNum);
            }
            label.setText(builder);
        }
    }

    @Override
    public void reset() {
        super.reset();
        key = null;
        prefix = null;
        label = null;
    }
}
