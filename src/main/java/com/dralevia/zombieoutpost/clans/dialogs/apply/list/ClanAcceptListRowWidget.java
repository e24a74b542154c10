/*
 * Shows one clan applicant as a pooled list row: avatar on the left, name and power in the middle,
 * and on the right how long ago they applied, above an Accept button. The constructor builds the
 * fixed layout once. setData fills it for an applicant, and setEmpty clears it so the row can be
 * reused from the widget pool. The Accept button always calls the private onAcceptClick method,
 * which runs whatever callback the current data supplied, so reusing a row only requires swapping
 * that field.
 */
package com.dralevia.zombieoutpost.clans.dialogs.apply.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanAcceptListRowWidget extends BorderedTable implements IDataContainer<ClanAcceptListRowWidgetData> {
    static {
        // Registers a factory so the widget pool can create rows of this class; this runs once,
        // when the class is loaded.
        Pooling.WIDGET_POOL.addPool(ClanAcceptListRowWidget::new, ClanAcceptListRowWidget.class);
    }

    private PlayerAvatarWidget playerAvatarWidget;

    private ILabel usernameLabel;
    private SpineLabelWidget powerWidget;

    private ILabel applyTimeLabel;
    private JuicyTextButton acceptButton;

    /**
     * Painted beneath the row's background in drawBackground.
     */
    private final Shadow outerShadow;

    /**
     * Replaced by setData and cleared by setEmpty. The Accept button reads it at click time.
     */
    private Runnable onAcceptClick;

    public void setOnAcceptClick(Runnable onAcceptClick) {
        this.onAcceptClick = onAcceptClick;
    }

    public ClanAcceptListRowWidget() {
        setPressedScale(1.0f);
        set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")), Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.BLACK));

        outerShadow = new Shadow(this, 100, 8);

        Table playerAvatarSegment = constructPlayerAvatarSegment();
        Table descriptionSegment = constructDescriptionSegment();
        Table buttonSegment = constructButtonSegment();

        Image cloud = new Image(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#dccbc1")));

        // The cloud sits in its own table that fills the row and is added as a plain child, so it
        // takes no part in the three-column layout. Because it is added before the column actors,
        // it is drawn behind them.
        Table cloudTable = new Table();
        cloudTable.setFillParent(true);
        cloudTable.add(cloud).width(481).growY().expandX().right().pad(9);
        addActor(cloudTable);

        // The avatar column has a fixed width of 270, the description takes the remaining width,
        // and the button column keeps its natural size.
        add(playerAvatarSegment).growY().width(270);
        add(descriptionSegment).expandX().left().spaceLeft(10).padBottom(20);
        add(buttonSegment);

        bringBorderFront();
    }

    private Table constructPlayerAvatarSegment() {
        playerAvatarWidget = new PlayerAvatarWidget();

        Table avatarColumn = new Table();
        avatarColumn.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
        avatarColumn.add(playerAvatarWidget).grow().pad(25);

        Table playerAvatarSegment = new Table();
        playerAvatarSegment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        playerAvatarSegment.add(avatarColumn).grow().pad(20);

        return playerAvatarSegment;
    }

    private Table constructDescriptionSegment() {
        usernameLabel = Labels.make(GameFont.STROKED_28);

        powerWidget = new SpineLabelWidget.Builder()
                .font(GameFont.STROKED_24)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(80)
                .spineScale(0.7f, 25, 6)
                .labelPad(0, 30, 0, 0)
                .labelAlignment(Align.center)
                .build();

        powerWidget.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#4d3d35")));

        Table descriptionSegment = new Table();
        descriptionSegment.defaults().expandX().left();
        descriptionSegment.add(usernameLabel);
        descriptionSegment.row();
        descriptionSegment.add(powerWidget).minWidth(250).spaceTop(35).padLeft(10);

        return descriptionSegment;
    }

    private Table constructButtonSegment() {
        applyTimeLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#524036"));

        acceptButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28, I18NKeys.ACCEPT.getKey());
        // Wired to the private method rather than the field, so the callback that setData stores
        // later is looked up on each click.
        acceptButton.setOnClick(this::onAcceptClick);

        Table buttonSegment = new Table();
        buttonSegment.padBottom(15).padRight(20);
        buttonSegment.add(applyTimeLabel);
        buttonSegment.row();
        buttonSegment.add(acceptButton).size(353, 178);

        return buttonSegment;
    }

    @Override
    public void setData(ClanAcceptListRowWidgetData data) {
        playerAvatarWidget.setFrame(data.getFrameName());
        playerAvatarWidget.setAvatar(data.getAvatarName());
        playerAvatarWidget.setUserId(data.getUserId());

        usernameLabel.setText(data.getUserName());
        powerWidget.setText(data.getPower());

        // A non-positive timestamp means no apply time is shown.
        if (data.getApplyTimeMillis() <= 0) {
            applyTimeLabel.setText("");
        } else {
            // The label shows the seconds elapsed since the application. Applying at 1,000,000 ms
            // with the clock at 1,090,500 ms gives 90,500 ms, truncated to 90 seconds before
            // formatting. The value is computed once per setData call and does not advance while
            // the row is visible.
            long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
            long millisDiff = currentTimeMillis - data.getApplyTimeMillis();
            applyTimeLabel.setText(MiscUtils.formatSeconds((int) (millisDiff / 1000)));
        }

        onAcceptClick = data.getOnAcceptClick();

        if (acceptButton != null) {
            // While isPendingAccept is true the button is disabled, so the same applicant cannot
            // be accepted again.
            if (data.isPendingAccept()) {
                acceptButton.disable();
            } else {
                acceptButton.enable();
            }
        }
    }

    private void onAcceptClick() {
        if (onAcceptClick != null) {
            onAcceptClick.run();
        }
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The shadow is drawn first so the background is painted over it.
        outerShadow.drawShadow(batch, parentAlpha, x, y);

        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    public void setEmpty() {
        playerAvatarWidget.setEmpty();

        usernameLabel.setText("");
        powerWidget.setText("");
        applyTimeLabel.setText("");

        onAcceptClick = null;
        if (acceptButton != null) {
            acceptButton.enable();
        }
    }
}
