/*
 * Modal dialog for a location-based limited-time event. setLte must run before show, because show,
 * the Enter/Exit button and quest events all read lte. setLte depends on widgets created by the
 * construct methods. It fills one reward row per quest, keyed by quest name, so completion events
 * can refresh the matching row. The button toggles the player in or out of the location, saves the
 * inside flag at once and closes the dialog.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.QuestCompleteEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.quests.ABasicQuest;
import com.dralevia.zombieoutpost.ui.dialogs.ModalDialog;

import d8.CountdownWidget;
import d8.QuestRewardWidget;
import d8.RewardsBanner;

import g7.Analytics;

import j6.QuickEvents;

import java.util.Iterator;

import m6.LocationService;

import m7.ButtonFactory;
import m7.Game;
import m7.UiColor;

import n7.IconButton;
import n7.LabelButton;

import q7.LteDetailsDialog;

public class GenericLocationLteDialog extends ModalDialog implements EventListener {

    /**
     * This is null until setLte is called.
     */
    private GenericLocationLte lte;
    /**
     * Maps a quest name to its reward row. It is rebuilt on every setLte call.
     */
    private ObjectMap<String, QuestRewardWidget> widgetMap;

    private Image eventImage;
    private Label eventNameLabel;
    private Table rewardsContent;
    private LabelButton enterButton;
    private CountdownWidget timerWidget;
    private IconButton leaderboardButton;
    private Label rewardsCountLabel;

    public GenericLocationLteDialog() {
        this.widgetMap = new ObjectMap<>();

        EventModule eventModule = API.get(EventModule.class);
        // Registering here lets onQuestCompleteEvent receive QuestCompleteEvent for as long as the
        // module keeps the listener.
        eventModule.registerEventListener(this);
    }

    private Table constructEventButtonSegment() {
        enterButton = ButtonFactory.b("Enter");
        enterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // This assumes the event's data is LocationLTEData, so it can read and flip the
                // inside flag.
                LocationLTEData lteData = (LocationLTEData) lte.getLteData();

                // The branch tests the state from before the click. The flag is flipped only
                // afterwards, so a player outside enters and is then marked inside.
                if (!lteData.isInside()) {
                    // The entered flag limits first-entry analytics to once per player data
                    // context.
                    if (!lte.getPlayerDataContext().entered) {
                        lte.getPlayerDataContext().entered = true;
                        Analytics.logFirstEntry();
                    }

                    API.get(LocationService.class).enter(lte.getLevelData(), lte.getPlayerDataContext());
                    setEnteredView();
                    QuickEvents.quickFire("enter");
                } else {
                    exitLte();
                }

                lteData.setInside(!lteData.isInside());
                // Saving immediately persists the flipped inside flag.
                API.get(SaveData.class).forceSave();

                GenericLocationLteDialog.this.hide();
            }
        });

        // When the countdown ends, the dialog hides itself.
        timerWidget = CountdownWidget.create(FontSize.SIZE_28, () -> {
            this.hide();
        });
        timerWidget.setTitle("Event ends in:");

        Image image = new Image(Resources.getDrawable("ui/ui-white-pixel", UiColor.PEACH_MID.getColor()));

        Table eventButtonTable = new Table();
        // A thin peach strip sits above the button, with the countdown below the button.
        eventButtonTable.add(image).growX().height(20);
        eventButtonTable.row();
        eventButtonTable.add(enterButton).minWidth(400).spaceTop(30f);
        eventButtonTable.row();
        eventButtonTable.add(timerWidget).spaceTop(5f);

        return eventButtonTable;
    }

    private Table constructRewardsSegment() {
        Label rewards = Labels.make(FontSize.SIZE_50, FontType.BOLD, "Rewards");
        rewardsCountLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD);

        rewards.setAlignment(Align.center);
        rewardsCountLabel.setAlignment(Align.right);

        RewardsBanner rewardsBanner = new RewardsBanner();
        rewardsBanner.getContent().padLeft(50).padRight(50).padBottom(15f);
        rewardsBanner.setHeight(200f);
        // The banner is shifted left by its side inset. sizeChanged then widens it by two insets,
        // so it overhangs both edges equally. For example, width 1100 and inset 30 give 1160 at x
        // = -30.
        rewardsBanner.setX(-rewardsBanner.getSideInset());

        // Stacking puts the centred title and the right-aligned count in the same cell.
        rewardsBanner.getContent().stack(rewards, rewardsCountLabel).growX();

        rewardsContent = new Table();
        // Each reward row is 160 tall, fills the width and is spaced 25 from the next.
        rewardsContent.top().pad(25f).defaults().height(160f).growX().space(25f);

        CustomScrollPane customScrollPane = new CustomScrollPane(rewardsContent);
        rewardsContent.setBackground(Resources.getDrawable("ui/ui-white-pixel", UiColor.GRAY.getColor()));
        // Scrolling is vertical only.
        customScrollPane.setScrollingDisabled(true, false);
        customScrollPane.setupElasticOverscroll(2.9F, 500, 10);
        customScrollPane.setElasticOverscroll(true);

        final float bannerHeight = rewardsBanner.getHeight();
        // The banner is a free actor rather than a cell, so it is repositioned by hand on every
        // resize to stay pinned to the top.
        Table verticalStackTable = new Table() {
            @Override
            protected void sizeChanged() {
                super.sizeChanged();

                rewardsBanner.setWidth(getWidth() + rewardsBanner.getSideInset() * 2);
                rewardsBanner.setY(getHeight() - rewardsBanner.getHeight());
            }
        };
        verticalStackTable.addActor(rewardsBanner);
        // The top padding reserves the banner's height so the scroll pane starts below it.
        verticalStackTable.padTop(bannerHeight);
        verticalStackTable.add(customScrollPane).grow();
        return verticalStackTable;
    }

    @Override
    protected void constructContent() {

        // These calls create rewardsContent, rewardsCountLabel, enterButton and timerWidget, which
        // setLte and show use later.
        Table rewards = constructRewardsSegment();
        Table eventButtonTable = constructEventButtonSegment();

        content.padTop(30).padBottom(40);
        content.add(rewards).size(1100, 1000);
        content.row();

        content.add(eventButtonTable).growX();

    }

    @Override
    protected void constructOverlay() {
        leaderboardButton = ButtonFactory.a("ui/leaderboard-icon");
        leaderboardButton.layoutCell().size(80).pad(25, 30, 25, 30);
        // Opens the details dialog for whichever event is set at click time.
        leaderboardButton.setClickAction(() -> {
            LteDetailsDialog dialog = Game.get(LteDetailsDialog.class);
            dialog.setLte(lte);

            dialog.show();
        });

        overlayTable.add(leaderboardButton).expand().top().left().pad(20).padTop(18);

        super.constructOverlay();
    }

    @Override
    protected Table constructTitleSegment() {
        eventImage = new Image();
        eventImage.setScaling(Scaling.fit);

        eventNameLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, UiColor.OUTER_SPACE.getColor());

        ILabel welcomeTo = Labels.make(FontSize.SIZE_28, FontType.BOLD, UiColor.OUTER_SPACE.getColor(),
                "Welcome to this week's event!");

        Table titleTable = new Table();

        titleTable.add(eventImage).size(250).padTop(25);
        titleTable.row();
        titleTable.add(eventNameLabel);
        titleTable.row();
        titleTable.add(welcomeTo);

        return titleTable;
    }

    /**
     * Leaves the location and resets the button text. It does not change the saved inside flag;
     * the click handler flips that.
     */
    public void exitLte() {
        API.get(LocationService.class).exit();
        setExitedView();
        QuickEvents.quickFire("exit");
    }

    public GenericLocationLte getLte() {
        return lte;
    }

    @Override
    public void hide() {
        super.hide();
        // The sound plays on every hide: after the button action, when the timer ends, or on any
        // other close.
        AudioManager.controller().postGlobalEvent(1539101828L);
    }

    @EventHandler
    public void onQuestCompleteEvent(QuestCompleteEvent event) {
        // Quests are matched by identity, so only completions of this event's quests refresh a
        // row. A quest without a widget is skipped.
        Array<AQuest> quests = lte.getQuests();
        for (AQuest quest : quests) {
            if (quest == event.quest) {
                String name = quest.getName();
                QuestRewardWidget widget = widgetMap.get(name);
                if (widget != null) {
                    widget.refresh(Game.getSession().getProfile().getUserId());
                }
            }

        }
    }

    public void setEnteredView() {
        enterButton.setText("Exit");
    }

    public void setExitedView() {
        enterButton.setText("Enter");
    }

    /**
     * The image, title and progress key are set first. Then the old rows are discarded and rebuilt
     * from the event's quests.
     */
    public void setLte(GenericLocationLte lte) {
        this.lte = lte;
        LTEDescriptor descriptor = lte.getDescriptor();
        eventImage.setDrawable(descriptor.getIcon());
        eventNameLabel.setText(descriptor.getTitle());

        Array<AQuest> quests = lte.getQuests();
        // The timer's progress key is derived from the descriptor name, so each event has its own
        // key.
        timerWidget.setProgressKey("lte-progress-" + descriptor.getName());

        rewardsContent.clearChildren();
        widgetMap.clear();

        int counter = 0;

        for (AQuest q : quests) {
            // This assumes every quest is an ABasicQuest, which provides isQuestComplete.
            ABasicQuest quest = (ABasicQuest) q;
            QuestRewardWidget widget = new QuestRewardWidget();

            // The second argument tells the row whether this quest's reward was already collected.
            widget.setup(quest, lte.isQuestCollected(quest.getName()));

            if (quest.isQuestComplete()) {
                counter++;
            }

            rewardsContent.add(widget).row();
            widgetMap.put(q.getName(), widget);
        }

        // Shows the number of completed quests over the total, for example 2/5.
        rewardsCountLabel.setText(counter + "/" + quests.size);
    }

    @Override
    public void show() {
        super.show();

        LocationLTEData lteData = (LocationLTEData) lte.getLteData();

        QuickEvents.quickFire("click-dialog");

        // The button text follows the saved inside flag. The sound plays only when the player is
        // outside.
        if (lteData.isInside()) {
            setEnteredView();
        } else {
            setExitedView();
            AudioManager.controller().postGlobalEvent(1509440640L);
        }

        // The countdown starts running on every show.
        timerWidget.setRunning(true);
    }

}
