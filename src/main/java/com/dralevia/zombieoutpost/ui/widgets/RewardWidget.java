/*
 * Pressable table with an image and a label side by side that shows a reward's icon and count.
 * Every setData overload ends in setData(Drawable, CharSequence, boolean), which sets the image
 * and then the label through setRewardCount. The payload overload also keeps the payload for
 * getRewardPayload and picks the count text from the payload's type. The MAKE_ factories fix the
 * font size and the colour, which is gray by default.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.logic.quests.ABasicQuest;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class RewardWidget extends PressableTable {

    private final Image image;
    private final Label label;
    private final Cell<Image> imageCell;
    private ARewardPayload rewardPayload;

    public Cell<Image> getImageCell() {
        return imageCell;
    }

    public Image getImage() {
        return image;
    }

    public Label getLabel() {
        return label;
    }

    public ARewardPayload getRewardPayload(){
        return rewardPayload;
    }

    public RewardWidget(FontSize fontSize, Color color) {
        image = new Image();
        image.setScaling(Scaling.fit);
        label = Labels.make(fontSize, FontType.BOLD, color);
        // defaults apply to cells added afterwards, so this must come before the two add calls for
        // both cells to get the 15 spacing.
        defaults().space(15f);
        imageCell = add(image);
        add(label);
    }

    public static RewardWidget MAKE_36(){
        return new RewardWidget(FontSize.SIZE_36, ColorLibrary.GRAY_MID.getColor());
    }

    public static RewardWidget MAKE_36(Color color){
        return new RewardWidget(FontSize.SIZE_36, color);
    }

    public static RewardWidget MAKE_28(){
        return new RewardWidget(FontSize.SIZE_28, ColorLibrary.GRAY_MID.getColor());
    }

    /**
     * With the prefix a count of "3" shows as "x3"; without it the text is shown as given.
     */
    public void setRewardCount(CharSequence count, boolean withPrefix) {
        if (!withPrefix) {
            getLabel().setText(count);
        } else {
            getLabel().setText("x" + count);
        }
    }

    public void setText(String text) {
        getLabel().setText(text);
    }

    public void setImage(Drawable drawable) {
        getImage().setDrawable(drawable);
    }

    public void setData(final ARewardPayload payload) {
        // Kept even when the count text is blank, so callers can read back which reward is shown.
        this.rewardPayload = payload;

        Drawable icon;
        CharSequence count;
        boolean withPrefix = false;

        // Every branch uses the mini drawable: HC shows its hc count, chests show their count with
        // the "x" prefix, feature unlocks show no count, and any other payload supplies its own
        // count text.
        if(payload instanceof HCPayload) {
            icon = payload.getMiniDrawable();
            count = Integer.toString(((HCPayload) payload).getHcCount());
        }else if(payload instanceof ChestPayload){
            icon = payload.getMiniDrawable();
            count = Integer.toString(payload.getCount());
            withPrefix = true;
        }else if(payload instanceof UnlockFeaturePayload){
            icon = payload.getMiniDrawable();
            count = "";
        }else {
            icon = payload.getMiniDrawable();
            count = payload.getCountText();
        }

        setData(icon, count, withPrefix);
    }

    public void setData(ABasicQuest quest){
        setData(quest.getRewardIcon(), quest.getRewardCount(), false);
    }

    public void setData(final Drawable icon, CharSequence count, boolean withPrefix) {
        setImage(icon);
        setRewardCount(count, withPrefix);
    }

    /**
     * Sizes the image's cell, not the image; with Scaling.fit the drawable keeps its aspect ratio
     * inside that box.
     */
    public void setImageSize(int width, int height){
        getCell(image).size(width, height);
    }

    public void setImageSize(int size){
        getCell(image).size(size);
    }
}
