/*
 * A quest card for one track of a three-track quest panel, adjusting the claimed, progress and
 * claimable views built by the base quest button. Progress is pushed into the bar from the quest's
 * required and current progress and from its own progress text. Claiming forwards only this card's
 * track index to a callback supplied later through setClaimCallback. Entering the claimed state
 * asks the owning panel to shrink this card's cell.
 */
package com.dralevia.zombieoutpost.ui.buttons.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMQuestSystem;
import com.dralevia.zombieoutpost.logic.quests.asm.ASMQuest;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.AQuestButton;

public class ASMQuestButton extends AQuestButton<ASMQuest> {

    /**
     * Stays null until setClaimCallback is called, and claim does nothing while it is null.
     */
    private ASMQuestSystem.IClaimCallback claimCallback;

    /**
     * Index passed to the claim callback; the panel assigns 0, 1 or 2.
     */
    private final int trackIndex;

    private final ASMQuestsPanel panel;

    public void setClaimCallback(ASMQuestSystem.IClaimCallback claimCallback) {
        this.claimCallback = claimCallback;
    }

    public ASMQuestButton(int trackIndex, ASMQuestsPanel panel) {
        this.trackIndex = trackIndex;
        this.panel = panel;
    }

    @Override
    protected Actor initClaimedView() {
        // Casts the base claimed view to Table, so this relies on the base class returning a
        // Table; anything else throws ClassCastException.
        Table table = (Table) super.initClaimedView();

        // All tasks complete text
        ILabel completeLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.LIGHT_GRAY.getColor(), I18NKeys.ALL_TASKS_COMPLETE.getKey());

        completeLabel.setWrap(true);
        completeLabel.setAlignment(Align.center);
        // The wrapped message grows to fill the space left in the claimed table, with 20 padding
        // on every side.
        table.add(completeLabel).grow().pad(20);

        return table;
    }

    @Override
    protected Actor initProgressView() {
        Actor progressView = super.initProgressView();

        // Description label style

        BitmapFont font = API.get(Resources.class).getTextFieldStyle(GameFont.BOLD_24).font;
        // Replaces the description style with the BOLD_24 text field font and a fixed text color,
        // passing null for the remaining three drawables.
        descriptionLabel.setStyle(new TextField.TextFieldStyle(font, Color.valueOf("#49403d"),
                null, null, null));

        return progressView;
    }

    @Override
    protected void assembleClaimableView() {
        claimableView.setEnabledLabelColor(ColorLibrary.OUTER_SPACE.getColor());

        // Spanning two columns lets the next row hold the reward icon and the amount side by side
        // beneath the label.
        claimableView.getLabelCell().colspan(2).pad(0).expand(false, false);
        claimableView.getFrontTable().row();
        claimableView.getFrontTable().add(claimRewardIcon).size(80).space(10);
        claimableView.getFrontTable().add(rewardAmount).padBottom(5);
    }


    @Override
    protected void assembleProgressView() {

        progressView.pad(30, 15, 30, 15);

        // Quest Icon and Description
        progressView.add(questIcon).size(100);
        // The description width is 56% of this button's width, evaluated at layout time, so it
        // scales with the card; the icon takes the first column.
        progressView.add(descriptionLabel).width(Value.percentWidth(0.56f, this)).spaceLeft(10).expandY();
        progressView.row();

        // Progress Bar
        progressView.add(progressBar).colspan(2).growX().padRight(30);
    }

    @Override
    protected void updateProgressView(ASMQuest quest) {
        super.updateProgressView(quest);

        questIcon.setDrawable(quest.getIcon());
    }

    /**
     * Sets the bar's maximum before its current value, then shows the quest's own progress text
     * rather than a number built here.
     */
    @Override
    public void updateProgress(ASMQuest quest) {
        int requiredProgress = quest.getRequiredProgress();
        float questProgress = quest.getQuestProgress();

        progressBar.setMaxProgress(requiredProgress);
        progressBar.setCurrentProgress(questProgress);

        CharSequence progressText = quest.getProgressText();
        progressBar.getLabel().setText(progressText);
    }

    @Override
    public void claim() {
        if (claimCallback == null) return;

        claimCallback.claim(trackIndex);
    }

    /**
     * Runs the base claimed state first, then has the panel drop this card's row height to 150.
     */
    @Override
    public void setClaimedState() {
        super.setClaimedState();

        // Shrink the button's cell

        panel.deactivate(this);

    }
}
