/*
 * A pooled entity that shows a quest-completed banner. The banner slides down from above the top
 * of the UI effects container, stays for a moment, then fades and removes itself. The constructor
 * builds the actor tree once, and it is reused across pool lifetimes. show obtains an instance,
 * and one init overload fills in the icon, check mark and description. The shared init then places
 * and animates the glow background and the content, and adds decorative star and square entities.
 * Only the content's action sequence ends in remove, and remove detaches the background, the
 * content and every decorative entity.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;

public class MainGameQuestEntity extends SimpleEntity {

    /**
     * The background is animated separately from content with the same timing. It has no remove
     * action of its own, so remove() detaches it.
     */
    private final Table backGround;
    private SquareUIEntity squareEntity1;
    private SquareUIEntity squareEntity2;
    /**
     * Kept so remove() can take down every star; cleared afterwards for the next use.
     */
    private final Array<StarUIEntity> stars = new Array<>();
    private final Table content = new Table();

    private final ILabel descriptionLabel;
    private final Table textsTable;
    private final Image questIcon;
    private final Table checkMarkActor;
    private final Table questIconContainer;

    static {
        Pooling.ENTITY_POOL.addPool(MainGameQuestEntity::new, MainGameQuestEntity.class);
    }

    public MainGameQuestEntity() {
        // BACK GROUND GLOW
        Drawable backGroundDrawable = Resources.getDrawable("ui-background-glow");
        backGround = new Table();
        backGround.setBackground(backGroundDrawable);


        //MAIN LABEL
        ILabel mainLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.MAY_GREEN.getColor(), I18NKeys.QUEST_COMPLETED.getKey());

        // DESCRIPTION LABEL
        descriptionLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD);
        descriptionLabel.setWrap(true);


        textsTable = new Table();
        textsTable.add(mainLabel).growX().padBottom(25);
        textsTable.row();
        // A fixed width of 840 lets the wrapped description break lines at a known width.
        textsTable.add(descriptionLabel).growX().width(840).bottom().minHeight(100);


        questIcon = new Image();
        questIcon.setScaling(Scaling.fit);

        Table iconBack = new Table();
        iconBack.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.WHITE.getColor()));

        iconBack.add(questIcon).pad(15f).grow();

        Image checkMark = new Image(Resources.getDrawable("ui-quest-collect-icon"));
        checkMark.setScaling(Scaling.fit);
        checkMarkActor = new Table();
        checkMarkActor.setFillParent(true);
        // The negative pads of 30 push the check mark past the container's top-left corner so it
        // overlaps the edge.
        checkMarkActor.add(checkMark).expand().top().left().size(102).padTop(-30).padLeft(-30);


        questIconContainer = new Table();
        questIconContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.SEALSKIN.getColor()));

        questIconContainer.add(iconBack).pad(10).grow();

        // addActor puts it outside the table's cells, so with fillParent it is laid over the icon
        // as an overlay.
        questIconContainer.addActor(checkMarkActor);


        // COMPOSE

        content.bottom().padBottom(105);

        // Both cells expand on x, which centers the pair: the icon is pushed right and the texts
        // left.
        content.add(questIconContainer).size(187, 175).expandX().right();

        content.add(textsTable).padLeft(75).expandX().left();
    }

    public static MainGameQuestEntity show(AQuest quest) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        MainGameQuestEntity main = entitySystem.createEntity(MainGameQuestEntity.class);
        main.init(quest);

        return main;
    }

    public static MainGameQuestEntity show(MainGameQuest quest) {
        EntitySystem entitySystem = API.get(EntitySystem.class);
        MainGameQuestEntity main = entitySystem.createEntity(MainGameQuestEntity.class);
        main.init(quest);

        return main;
    }

    private void init(MainGameQuest quest) {
        // Shows the check mark and the quest's own icon with a white description.
        checkMarkActor.setVisible(true);
        questIcon.setDrawable(quest.getIcon());
        descriptionLabel.setColor(Color.WHITE);
        descriptionLabel.setText(quest.getDescription());
        init();
    }

    private void init(AQuest quest) {
        // Hides the check mark, uses the collect icon and colors the description sealskin.
        checkMarkActor.setVisible(false);
        questIcon.setDrawable(Resources.getDrawable("ui-quest-collect-icon"));
        descriptionLabel.setColor(ColorLibrary.SEALSKIN.getColor());
        descriptionLabel.setText(quest.getDescription());

        init();
    }

    private void init() {

        // Example: with an inset of 40 and a container height H, content is 365 tall and starts at
        // H + 40. It moves by -405 and ends at H - 365, so its top edge lands on the container
        // top. Timeline: the move lasts 0.2 s, the fade-in 0.35 s, then a 1.5 s hold, a 0.1 s
        // fade, and remove.
        float topSafeInset = MiscUtils.getTopSafeInset();
        float contentHeight = 325f + topSafeInset;

        // Set the initial position for the content slightly off-screen for animation
        content.setWidth(GameUI.get().getUiEffectsContainer().getWidth());
        content.setHeight(contentHeight);
        content.setY(GameUI.get().getUiEffectsContainer().getHeight() + topSafeInset);
        content.getColor().a = 0;
        content.addAction(Actions.sequence(
                Actions.parallel(
                        CustomActions.fadeIn(0.35f),
                        Actions.moveBy(0, content.getHeight() * -1 - topSafeInset, 0.2f, Interpolation.pow2)
                ),
                Actions.delay(1.5f),
                CustomActions.fadeOut(0.1f),
                Actions.run(this::remove)
        ));

        backGround.setWidth(GameUI.get().getUiEffectsContainer().getWidth());
        backGround.setHeight(contentHeight);
        backGround.setY(GameUI.get().getUiEffectsContainer().getHeight() + topSafeInset);
        backGround.getColor().a = 0;
        // Same values as content, so both move together; the sequence ends without remove.
        backGround.addAction(Actions.sequence(
                Actions.parallel(
                        CustomActions.fadeIn(0.35f),
                        Actions.moveBy(0, backGround.getHeight() * -1 - topSafeInset, 0.2f, Interpolation.pow2)
                ),
                Actions.delay(1.5f),
                CustomActions.fadeOut(0.1f)
        ));
        // Added before content so the glow draws behind it.
        GameUI.addActorEntityToUI(backGround);

        addStars();
        addMiscAnimations();

        GameUI.addActorEntityToUI(content);
    }

    private void addStars() {
        // Eleven stars about 150 px apart. For example, i = 0 gives x = -25 ± 10 and y = 255 ± 15,
        // and i = 10 gives x = 1475 ± 10 and y = 200 ± 15 (offset index 10 % 4 = 2).
        int[] yOffsets = {255, 80, 200, 100};
        int num = 7 + 4;

        for (int i = 0; i < num; i++) {
            // Calculate the x-position with some randomization
            int x = 25 - 50 + i * 150 + MathUtils.random(-10, 10);

            // Set the y position using the offset and add some random variation
            int y = yOffsets[i % yOffsets.length] + MathUtils.random(-15, 15);

            // Create a new star entity
            StarUIEntity starEntity = StarUIEntity.show(content, x, y);
            stars.add(starEntity);
        }
    }

    private void addMiscAnimations() {
        // Preferred sizes are used as local coordinates: one square at the right edge, half
        // height, of the texts table, the other 1.2 icon widths to the left of the icon container.
        float labelWidth = textsTable.getPrefWidth();
        float labelHeight = textsTable.getPrefHeight();

        float iconWidth = questIconContainer.getPrefWidth();
        float iconHeight = questIconContainer.getPrefHeight();

        squareEntity1 = SquareUIEntity.show(textsTable, labelWidth, labelHeight / 2f, true);
        squareEntity2 = SquareUIEntity.show(questIconContainer, -iconWidth * 1.2f, iconHeight / 1.5f, true);
    }

    /**
     * Does no per-frame work; the actions drive the banner.
     */
    @Override
    public void update(float dt) {

    }

    @Override
    public void remove() {
        // Undoes everything init added: both tables, the stars and the two squares.
        super.remove();

        content.remove();
        backGround.remove();


        for (StarUIEntity uiTriangle : stars) {
            uiTriangle.remove();
        }

        stars.clear();
        squareEntity1.remove();
        squareEntity2.remove();
    }

}
