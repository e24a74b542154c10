/*
 * Full-screen page that opens chests from the player's saved chest counts one at a time and plays
 * the reveal of each chest's rewards. When shown, it consumes one chest from the save data, grants
 * all of that chest's rewards at once, and builds one pooled drop widget per distinct reward into
 * a stack. Taps then drive a small state machine. Each tap pops and flies up one widget, and once
 * the stack is empty every widget is laid out in a centred grid. A final tap opens the next saved
 * chest or closes the page. Spine animation callbacks also advance the state, and act() keeps the
 * remaining-count card pinned to the chest skeleton.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Slot;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.ChestOpenEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ChestListUpdated;
import com.dralevia.zombieoutpost.logic.gear.BlueprintPayload;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLocationLte;
import com.dralevia.zombieoutpost.logic.missions.PetPayload;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.main.AFullScreenPage;
import com.dralevia.zombieoutpost.ui.main.MainLayout;
import com.dralevia.zombieoutpost.ui.widgets.chest.BlueprintChestDropWidget;
import com.dralevia.zombieoutpost.ui.widgets.chest.ChestDropWidget;
import com.dralevia.zombieoutpost.ui.widgets.chest.CoinChestDropWidget;
import com.dralevia.zombieoutpost.ui.widgets.chest.CurrencyChestDropWidget;
import com.dralevia.zombieoutpost.ui.widgets.chest.ManagerChestDropWidget;
import com.dralevia.zombieoutpost.ui.widgets.chest.PeacefulGearChestDropWidget;
import com.dralevia.zombieoutpost.ui.widgets.chest.PetChestDropWidget;
import com.dralevia.zombieoutpost.ui.widgets.chest.RenovateCardChestDropWidget;
import com.dralevia.zombieoutpost.ui.widgets.chest.UCChestDropWidget;

public class ChestOpenPage extends AFullScreenPage {


    /**
     * Number of drop widgets the current chest produced, taken right after fetching. A value of 1
     * makes that single drop also the final state, so the grid is skipped.
     */
    private int initialCount;
    /**
     * Stack of widgets not yet revealed. dropCardAnimation pops from the end, so the last kind
     * added in grantRewards is revealed first.
     */
    private final Array<ChestDropWidget> drops = new Array<>();
    /**
     * Every widget of the current chest in build order. It is laid out as the final grid and
     * removed from the stage when the next chest starts.
     */
    private final Array<ChestDropWidget> result = new Array<>();

    /**
     * Returns the chest key set through setSpecific; null means chests are taken from the saved
     * map instead.
     */
    public String getSpecific() {
        return specific;
    }

    private Label rewardsCountLabel;
    private String originType;

    /**
     * Pet reward aggregated by pet name in grantRewards and obtained from Pools. Its count is set
     * to 0 for the first payload of a name and incremented for each later payload with the same
     * name.
     */
    public static class PetDropResult {

        public void setCount(int count) {
            this.count = count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRarity(int rarity) {
            this.rarity = rarity;
        }

        private String name;
        private int rarity;
        private int count;

        public String getName() {
            return name;
        }

        public int getRarity() {
            return rarity;
        }

        public int getCount() {
            return count;
        }






        /**
         * Lets a subclass refuse equality with this type; equals checks it on the other object so
         * the comparison stays symmetric.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof PetDropResult;
        }


        /**
         * Equal when both accept each other through canEqual and rarity, count and name match. The
         * name comparison is null-safe.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof PetDropResult)) return false;
            final PetDropResult other = (PetDropResult) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getRarity() != other.getRarity()) return false;
            if (this.getCount() != other.getCount()) return false;
            final Object this$name = this.getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            return true;
        }


        /**
         * Combines rarity, count and name with multiplier 59, using 43 for a null name. It hashes
         * exactly the fields equals compares, so equal objects hash alike.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getRarity();
            result = result * PRIME + this.getCount();
            final Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            return result;
        }


        public String toString() {
            return "ChestOpenPage.PetDropResult(name=" + this.getName() + ", rarity=" + this.getRarity() + ", count=" + this.getCount() + ")";
        }
    }

    /**
     * States advance roughly in declaration order per chest. DROPPING returns to IDLE between
     * drops, and showNextChest resets to SPAWNING.
     */
    private enum ChestState {SPAWNING, IDLE, DROPPING, RESULTS_ANIMATING, RESULTS_SHOWN}

    private ChestState chestState = ChestState.SPAWNING ;

    private SpineActor chestActor;
    private Slot cardSlot;
    private Table cardTable;
    private Bone cardBone;
    /**
     * Seconds during which taps are ignored. act() counts it down and clamps it at zero.
     */
    private float tapCoolDown = 0f;
    private BackGroundWrapper bgWrapper;
    private final float chestActorY = 180;
    private final float chestActorMaxHeight = 900f;
    /**
     * Turned on shortly after a pet drop starts. BackGroundWrapper then fades in a glow tinted
     * with petRarityColor.
     */
    private boolean showFx = false;
    private Color petRarityColor = ColorLibrary.GRAY.getColor();
    /**
     * Page shown one frame after this page hides, then cleared, so it applies to a single close
     * only.
     */
    private Class<? extends AFullScreenPage> forceOpenPage = null;

    public void setForceOpenPage(Class<? extends AFullScreenPage> forceOpenPage) {
        this.forceOpenPage = forceOpenPage;
    }

    public ChestOpenPage() {
        hasTopPanel = true;
    }

    /**
     * Lays out the background wrapper over the ground image and adds the chest and counter card
     * with addActor. Those two are therefore not positioned by the table and are placed by hand in
     * showNextChest and act(). A touch anywhere on the content is routed to tapped().
     */
    @Override
    protected void constructContent(Table c) {
        chestActor = new SpineActor();
        chestActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());


        // The initial text is replaced by setRewardsCount as soon as a chest is shown.
        rewardsCountLabel = Labels.make(FontSize.SIZE_50, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), "5");
        rewardsCountLabel.setAlignment(Align.center);

        cardTable = new Table();
        cardTable.add(rewardsCountLabel).grow().padBottom(10f);
        cardTable.setSize(140f, 170f);
        cardTable.setOrigin(Align.center);
        // Rotation only renders because transform is enabled on the next lines.
        cardTable.setRotation(10f);
        cardTable.setTransform(true);

        bgWrapper = new BackGroundWrapper();

        Image image = new Image(Resources.getDrawable("ui/ui-chest-ground"));
        c.add(bgWrapper).grow();
        c.row();

        c.add(image).growX().height(530).padLeft(-20f).padRight(-20f);
        c.addActor(chestActor);
        c.addActor(cardTable);
        c.setTouchable(Touchable.enabled);
        c.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tapped();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

    }

    /**
     * Requires currentAnimatingWidget to be non-null. Its running fly-in is cancelled, then it
     * fades and shrinks to half size over 0.05s before the runnable runs, so the next step starts
     * only after it is gone.
     */
    private void hideCurrentThenDo(Runnable runnable) {
        currentAnimatingWidget.clearActions();
        currentAnimatingWidget.setTransform(true);
        currentAnimatingWidget.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeOut(0.05f),
                        Actions.scaleTo(0.5f, 0.5f, 0.05f )
                ),
                Actions.run(runnable)
        ));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Cooldown decreases by frame time; the clamp keeps it from going negative so the test in
        // tapped() stays simple.
        tapCoolDown -= delta;
        if(tapCoolDown<0){
            tapCoolDown = 0;
        }


        // Skipped while spawning, the state the page starts in before initSpine has looked up the
        // bone and slot. Otherwise the counter card is centred on the "cards" bone, 9 units
        // higher. It copies the slot's alpha, so hiding the slot also hides the counter.
        if(chestState != ChestState.SPAWNING) {
            cardTable.setX(cardBone.getWorldX() - cardTable.getWidth() / 2);
            cardTable.setY(cardBone.getWorldY() - cardTable.getHeight() / 2 + 9f);
            Color color = cardTable.getColor();
            cardTable.setColor(color.r, color.g, color.b, cardSlot.getColor().a);
        }
    }

    /**
     * Called on every touch of the content. A 0.1s cooldown throttles rapid taps, and the checks
     * run in order so one tap can pass through several of them.
     */
    private void tapped() {
        if(tapCoolDown>0) return;
        tapCoolDown = 0.1f;

        // Tapping during the appear animation skips straight to idle, so the chest opens without
        // waiting for the shake loop.
        if(chestState == ChestState.SPAWNING) {
            chestState = ChestState.IDLE;
        }

        // Tapping while a drop is still flying lets the next drop start at once. The running
        // widget is hidden first in the IDLE branch below.
        if(chestState == ChestState.DROPPING) {
            chestState = ChestState.IDLE;
        }

        if(initialCount == 1 &&  // only one item so we do dropping and all that for it but it is final
           drops.size == 0 &&    // since there's only one, we should be done with drops
           chestState == ChestState.IDLE) // chest idle state makes sure we are not still dropping
        {
            // This moves to RESULTS_SHOWN, so the last branch of this method also runs in the same
            // tap.
            setFinalState();
        }

        // IDLE with drops left reveals the next one; with none left it starts the grid layout. For
        // a chest with 3 drops, taps 1 to 3 each pop one, and tap 4 starts animateResults.
        if(chestState == ChestState.IDLE) {
            if(drops.size>0) {
                chestActor.playAnimation("chest-opens", false);
                chestActor.addAnimation("chest-opens-idle", true);
                // The "fx" loop is queued on track 2 only when the skeleton has that animation, so
                // chests without it still open.
                if (chestActor.findAnimation("fx") != null) {
                    chestActor.getState().addAnimation(2, "fx", true, 0);
                }

                chestState = ChestState.DROPPING;
                // No widget is showing yet on the first drop of a chest, because showNextChest
                // nulls it, so the first drop starts immediately.
                if(currentAnimatingWidget != null) {
                    hideCurrentThenDo(new Runnable() {
                        @Override
                        public void run() {
                            dropCardAnimation();
                        }
                    });
                } else {
                    dropCardAnimation();
                }
            }
            else {

                chestState = ChestState.RESULTS_ANIMATING;
                preAnimateResults();
            }

            return;
        }

        // A tap during the grid animation cancels the page's own delayed action, which would
        // otherwise set the final state after 0.25s, and sets it now. The widgets' own pop-in
        // actions keep running. The longer 0.3s cooldown keeps this tap from also leaving the
        // page.
        if(chestState == ChestState.RESULTS_ANIMATING) {
            tapCoolDown = 0.3f;
            clearActions();
            setFinalState();
            return;
        }
        // With no chests left in the save, or when a specific chest was requested, the page
        // closes. Otherwise the next saved chest is opened in place.
        if(chestState == ChestState.RESULTS_SHOWN) {
            boolean hasNextChest = API.get(SaveData.class).get().getChests().size != 0;
            if(!hasNextChest) {

                GameUI.get().getMainLayout().closePage();
                return;
            }

            if (specific == null) {
                showNextChest();
            } else {
                GameUI.get().getMainLayout().closePage();
            }
        }

    }

    /**
     * Re-enables the close button and the top panel, which showNextChest disabled for the duration
     * of the chest.
     */
    private void setFinalState() {
        MainLayout mainLayout = GameUI.get().getMainLayout();
        mainLayout.getTopPanel().getCloseButton().enable();
        mainLayout.getTopPanel().getContent().setTouchable(Touchable.enabled);

        chestState = ChestState.RESULTS_SHOWN;
    }

    /**
     * Zero hides the counter by setting the slot's alpha to 0 in place; act() then copies that
     * alpha onto the counter card. Any other count only updates the label text.
     */
    private void setRewardsCount(int count) {
        if (count == 0) {
            Color color = cardSlot.getColor();
            color.set(color.r,color.g,color.b,0f);
        } else {
            rewardsCountLabel.setText(count);
        }
    }

    /**
     * Resets the page for one chest: it clears the previous widgets and the stack, sets SPAWNING,
     * then fetches. initialCount is read only after fetchChestFromData has filled the stack.
     */
    private void showNextChest() {

        boolean hasNextChest = API.get(SaveData.class).get().getChests().size != 0;

        if (!hasNextChest) return;

        resetFX();

        cardTable.setVisible(true);

        MainLayout mainLayout = GameUI.get().getMainLayout();
        mainLayout.getTopPanel().getCloseButton().disable();
        mainLayout.getTopPanel().getContent().setTouchable(Touchable.disabled);

        Stage stage = getStage();

        // Nulling this keeps the first tap from trying to hide a widget of the previous chest.
        currentAnimatingWidget = null;
        for (ChestDropWidget chestDropWidget : result) {
            chestDropWidget.remove();
        }
        result.clear();
        drops.clear();
        // The state must be SPAWNING before initSpine installs its listener, because the
        // "chest-appears" completion only advances from SPAWNING.
        chestState = ChestState.SPAWNING;

        fetchChestFromData();

        chestActor.playAnimation("chest-appears", false);
        chestActor.setPosition(stage.getWidth()/2, chestActorY);

        // The slot becomes visible while the counter card starts transparent. Once the state
        // leaves SPAWNING, act() overwrites the card's alpha with the slot's alpha.
        Color color = cardSlot.getColor();
        color.set(color.r,color.g,color.b, 1f);
        Color color2 = cardTable.getColor();
        cardTable.setColor(color2.r,color2.g,color2.b,0f);

        initialCount = drops.size;
        setRewardsCount(drops.size);
        tapCoolDown = 0.2f;
    }

    /**
     * Hides the last revealed widget before the grid appears, so it can re-enter with the others.
     */
    private void preAnimateResults() {
        hideCurrentThenDo(this::animateResults);
    }

    /**
     * Lays every result widget out in a centred grid and pops them in one by one. Here "cols" is
     * the widget count still to place and "rows" is the number of lines. Line count by total is:
     * up to 3 gives 1, 4 to 6 gives 2, 7 to 12 gives 3, 13 to 20 gives 4, and above 20 gives 5.
     */
    private void animateResults() {
        AudioManager.controller().postGlobalEvent(1898241208L);
        Stage stage = getStage();
        float w = stage.getWidth();
        float h = stage.getHeight();


        int cols = this.result.size;

        final int rows;
        if (cols > 20) {
            rows = 5;
        } else if (cols > 12) {
            rows = 4;
        } else if (cols <= 6) {
            rows = cols > 3 ? 2 : 1;
        } else {
            rows = 3;
        }
        // Items per line, rounded up. For 8 widgets: rows 3, ceil(8/3) = 3, so the lines hold 3, 3
        // and 2.
        int itemsPerColumn = MathUtils.ceil((float) cols / rows);

        float topHeight = GameUI.getTopPanel().getContent().getHeight() + 60f;

        float availableHeight = h - topHeight;
        // The grid is fitted into the band above y = 1080, below the top panel plus a 60 margin.
        availableHeight -= 1080;
        // Cell width leaves 200 of margin and a 70 gap per item and is capped at 450. With a width
        // of 1080 and 3 per line: (1080 - 200 - 210) / 3 = 223.3.
        float mw = Math.min(450f,(w-200-(itemsPerColumn * 70f)) / itemsPerColumn);

        float maxHeightRatio = 1f;

        for (ChestDropWidget widget : result) {
            float ratio = widget.getHeight() / widget.getWidth();
            if (ratio > maxHeightRatio) {
                maxHeightRatio = ratio;
            }
        }
        // Cell height uses the tallest height-to-width ratio, but never below 1, so every widget
        // fits its cell.
        float mh = mw * maxHeightRatio;
        float totalH = (rows-1) * 70f + rows * mh;

        // When the block is taller than the band, both cell sides shrink by the same factor. The
        // height is then recomputed because the 70 gaps do not shrink.
        if (totalH > availableHeight) {
            mw *= availableHeight / totalH;
            mh *= availableHeight / totalH;
        }

        totalH = (rows-1) * 70f + rows * mh;
        // Centres the block vertically in the band above 1080. If the top still reaches under the
        // top panel, it is lowered by 40.
        float startY = 1080 + availableHeight/2 + totalH / 2;
        if (startY >= h - topHeight) {
            startY -= 40;
        }
        int index = 0;
        for (int col = 0; col < rows; col++) {
            // Each line takes a full line or whatever remains. rowShift centres that line
            // horizontally.
            int rowCount = cols < itemsPerColumn ? cols : itemsPerColumn;
            float rowWidth = rowCount * mw + ((rowCount - 1) * 70f);
            float rowShift = (w - rowWidth) / 2;


            for (int row = 0; row < rowCount; row++) {
                ChestDropWidget widget = result.get(index++);

                widget.setTransform(true);


                float sx = mw / widget.getWidth();
                float sy = mh / widget.getHeight();
                // Scale fits the cell but is capped at 1.1, so small widgets are enlarged by at
                // most 10%.
                float s = Math.min(sx, 1.1f);
                float sz = Math.min(sy, 1.1f);
                widget.setScale(s, sz);

                float x = row * (mw + 70) + rowShift;
                // Widgets are scaled about their centre, so the position is shifted by half the
                // size difference to centre the scaled widget in its cell.
                x -= (widget.getWidth() - mw) / 2;

                // Places the unscaled widget's top edge at startY minus this line's offset of line
                // index times (cell height + 70).
                float y = col * (mh + 70) + mh;
                y += (widget.getHeight() - mh);

                widget.setPosition(x, startY - y);
                widget.setVisible(true);

                // Widgets start 0.07s apart, so the 8th starts at 0.49s.
                animatedWidgetResult(widget,(index-1) * 0.07f);
            }

            cols -= rowCount;
        }

        // Sets the final state after 0.25s even if later widgets are still popping in. A tap in
        // RESULTS_ANIMATING clears this action and does the same at once.
        this.clearActions();
        this.addAction(Actions.sequence(
                Actions.delay(0.25f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setFinalState();
                        tapCoolDown = 0.2f;
                    }
                })
        ));
    }

    /**
     * Uses the scale the grid layout just set as the target. The widget starts transparent at half
     * that scale, then after the delay fades in over 0.05s and swings to full size over 0.15s,
     * growing in place about its centre, and posts one sound event as it starts.
     */
    private void animatedWidgetResult(ChestDropWidget widget, float delay) {

        float originalScale = widget.getScaleX();
        widget.getColor().a = 0f;
        widget.setScale(originalScale * 0.5f);
        widget.setTransform(true);

        widget.clearActions();

        widget.setOrigin(Align.center);
        widget.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                AudioManager.controller().postGlobalEvent(2725967759L);
                            }
                        }),
                        Actions.fadeIn(0.05f),
                        Actions.scaleTo(originalScale,originalScale,0.15f, Interpolation.swingOut)
                )
        ));

    }

    /**
     * Widget most recently popped from the stack; it is hidden before the next drop or before the
     * grid.
     */
    private ChestDropWidget currentAnimatingWidget;

    /**
     * Pops the next drop, updates the counter to the remaining count and flies the widget up from
     * y 280, centred. It starts transparent at half scale, squashes to zero width, then scales to
     * 1. Transform is switched off once the scale is back to 1.
     */
    private void dropCardAnimation() {
        Stage stage = getStage();
        currentAnimatingWidget = drops.pop();
        content.addActor(currentAnimatingWidget);
        cardTable.setVisible(true);
        setRewardsCount(drops.size);
        currentAnimatingWidget.setVisible(true);
        currentAnimatingWidget.setPosition(stage.getWidth() / 2 - currentAnimatingWidget.getWidth() / 2, 280f);
        currentAnimatingWidget.setTransform(true);
        currentAnimatingWidget.setScale(0.5f);
        currentAnimatingWidget.getColor().a = 0f;
        currentAnimatingWidget.setOrigin(Align.center);

        // Pet drops hide the counter and tint the background glow by rarity. They rise higher
        // (1050 over 0.75s), play the skeleton's "extra" animation once, then loop "idle". The pet
        // skeleton must contain an "extra" animation, since its duration is read here.
        if(currentAnimatingWidget instanceof PetChestDropWidget) {
            PetChestDropWidget widget = (PetChestDropWidget) currentAnimatingWidget;
            cardTable.setVisible(false);

            petRarityColor = ColorLibrary.RarityColor.getItemBackgroundColor(widget.getRarity());
            AnimationState animationState = widget.getSpineComponent().animationState;
            Animation extraAnimation = animationState.getData().getSkeletonData().findAnimation("extra");
            float extraAnimDuration = extraAnimation.getDuration();

            chestActor.addAction(Actions.sequence(
                    Actions.delay(0.1f),
                    Actions.run(() -> {
                        showFx = true;
                    }),
                    Actions.delay(0.4f)
            ));

            currentAnimatingWidget.addAction(Actions.parallel(
                    Actions.fadeIn(0.4f),
                    Actions.moveBy(0, 1050, 0.75f, Interpolation.swingOut),
                    Actions.sequence(
                            Actions.scaleTo(0f, 0.7f, 0.1f),
                            Actions.scaleTo(1f, 1f, 0.2f),
                            Actions.run(() -> {
                                currentAnimatingWidget.setTransform(false);
                            }),
                            Actions.run(() -> {
                                animationState.setAnimation(0, "extra", false);
                            }),
                            Actions.delay(extraAnimDuration),
                            Actions.run(() -> {
                                animationState.setAnimation(0, "idle", true);
                            })
                    )

            ));
        } else {
            currentAnimatingWidget.addAction(Actions.parallel(
                    Actions.fadeIn(0.4f),
                    Actions.moveBy(0, 900, 0.5f, Interpolation.swingOut),
                    Actions.sequence(
                            Actions.scaleTo(0f, 0.7f, 0.1f),
                            Actions.scaleTo(1f, 1f, 0.2f),
                            Actions.run(() -> {
                                currentAnimatingWidget.setTransform(false);
                            })
                    )

            ));
        }

        // Posts the reveal sound matching the dropped widget's rarity.
        AudioManager.controller().postGlobalEvent(getWWiseIDForRarity(currentAnimatingWidget.getRarity()));

        // A single-drop chest is complete as soon as its one drop starts, so the next tap leaves
        // or moves on.
        if(initialCount == 1) {
            setFinalState();
        }
    }

    /**
     * Restores the counter and the top panel and clears the per-opening settings (return page,
     * specific key, origin type, glow), then returns to the level music. forceOpenPage is shown on
     * the next frame, after this hide has finished, and cleared so it opens once.
     */
    @Override
    public void hide() {
        super.hide();

        cardTable.setVisible(true);
        MainLayout mainLayout = GameUI.get().getMainLayout();
        mainLayout.getTopPanel().getCloseButton().enable();
        mainLayout.getTopPanel().getContent().setTouchable(Touchable.enabled);

        setPageToOpenLater(null); // clear page to open later on hide
        specific = null;
        originType = null;
        resetFX();
        API.get(AudioManager.class).playCurrentLevelMusic();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if(forceOpenPage != null) {
                    GameUI.showPage(forceOpenPage);
                    forceOpenPage = null;
                }
            }
        });
    }

    /**
     * Turns the glow off and restarts its fade timer, so the next pet glow fades in from zero.
     */
    private void resetFX() {
        showFx = false;
        bgWrapper.resetTimer();

    }

    /**
     * Records the page this one replaced so it can be reopened, unless a return page was already
     * set or the previous page is this one. super.show() runs before showNextChest, which reads
     * getStage().
     */
    @Override
    public void show() {
        if(getPageToOpenLater() == null) {
            AFullScreenPage previousPage = GameUI.get().getMainLayout().getPreviousPage();
            if (previousPage != null && previousPage != this) {
                setPageToOpenLater(previousPage.getClass());
            }
        }
        GameUI.get().hideDialogs();

        super.show();
        showNextChest();
    }

    /**
     * Chest key requested through setSpecific; null means the first chest in the saved map is
     * opened.
     */
    private String specific;

    /**
     * Picks the key, consumes one chest of it from the save, then sets up visuals and grants
     * rewards. Without a specific key it takes the first entry in ObjectIntMap iteration order,
     * which is not insertion order.
     */
    private void fetchChestFromData() {
        String key = null;

        PlayerData playerData = API.get(SaveData.class).get();
        if (specific == null) {
            for (ObjectIntMap.Entry<String> entry : playerData.getChests()) {
                key = entry.key;
                break;
            }

        } else {
            key = specific;
        }

        if (key != null) {
            // getAndIncrement returns the old count and stores it minus one. An old count of 2
            // leaves 1; an old count of 1 removes the key, so no zero entry stays. A specific key
            // missing from the map returns 0, stores -1, and is then removed the same way.
            if (playerData.getChests().getAndIncrement(key, 0, -1) <= 1) {
                playerData.getChests().remove(key, 0);
            }

            ChestData chestData = GameData.get().getChestMap().get(key);
            // An unknown chest key has already been consumed. The list-updated event still fires,
            // but no rewards are granted and the stack stays empty.
            if (chestData == null) {
                API.get(EventModule.class).quickFire(ChestListUpdated.class);
                return;
            }

            setBackground(Resources.getDrawable("ui/ui-white-pixel", chestData.getBackgroundColor()));

            // A chest with a music name posts that music set; one with an empty name falls back to
            // the level music.
            if (!chestData.getMusic().equals("")) {
                AudioManager.postGlobalEventByName("music_set_" + chestData.getMusic());
            } else {
                API.get(AudioManager.class).playCurrentLevelMusic();
            }

            initSpine(chestData);

            API.get(EventModule.class).quickFire(ChestListUpdated.class);

            if (chestData != null) {

                grantRewards(chestData);
            }
        }
    }

    /**
     * ASM chests load their skeleton for the map of the running ASM event; others load by spine
     * name alone. The skeleton must contain a "cards" bone and a "chest-card-icon2" slot, which
     * act() and setRewardsCount use.
     */
    private void initSpine(ChestData chestData) {

        if(chestData.isAsm()) {
            chestActor.setFromAssetRepository(chestData.getSpineName(), ASMLocationLte.get().getModelRunning().getMapName());
        } else {
            chestActor.setFromAssetRepository(chestData.getSpineName());
        }
        if (chestData.getSkinName() != null) {
            chestActor.getSkeleton().setSkin(chestData.getSkinName());
        }
        chestActor.setSpineScale(1f, 0f, -80f);

        cardBone = chestActor.getSkeleton().findBone("cards");
        cardSlot = chestActor.getSkeleton().findSlot("chest-card-icon2");
        chestActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);
                String name = event.getData().getName();
                onChestAnimEvent(name);
            }

            // When "chest-appears" ends while still spawning, the chest loops "chest-shakes" until
            // tapped. A tap during the appear animation already moved the state to IDLE, so no
            // shake starts. When "chest-opens" ends mid-drop, the state returns to IDLE without a
            // tap.
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                String animName = entry.getAnimation().getName();
                if (animName.equals("chest-appears")) {
                    // after appears we should shake until we tap
                    if (chestState == ChestState.SPAWNING) {
                        chestState = ChestState.IDLE;
                        chestActor.playAnimation("chest-shakes", true);
                    }
                }
                if (animName.equals("chest-opens")) {
                    if (chestState == ChestState.DROPPING) {
                        chestState = ChestState.IDLE;
                    }
                }
            }

        });
    }

    /**
     * Maps the two Spine event names to sound events; any other event name is ignored.
     */
    private void onChestAnimEvent(String eventName) {
        if(eventName.equals("chest-appears")) {
            AudioManager.controller().postGlobalEvent(3008905312L);
        }
        else if(eventName.equals("chest-jump")) {
            AudioManager.controller().postGlobalEvent(1631127835L);
        }
    }

    /**
     * RARE, EPIC and LEGENDARY each have their own sound; every other rarity uses the default one.
     */
    private long getWWiseIDForRarity(Rarity rarity) {
        return switch (rarity) {
            case RARE -> 1818589010L;
            case EPIC -> 2926595453L;
            case LEGENDARY -> 711927177L;
            default -> 338493605L;
        };
    }

    /**
     * Grants every reward of the chest silently and merges them into one count per reward id.
     * Duplicates therefore become a single widget with a summed count. The save is forced once,
     * after all grants and before any widget is built.
     */
    private void grantRewards(ChestData chestData) {
        final Array<ARewardPayload> rewards = chestData.getRewards();
        final ObjectIntMap<String> peacefulItems = new ObjectIntMap<>();
        final ObjectMap<String, PetDropResult> pets = new ObjectMap<>();
        final ObjectIntMap<String> blueprints = new ObjectIntMap<>();
        final ObjectIntMap<String> mcards = new ObjectIntMap<>();
        final ObjectIntMap<String> rcards = new ObjectIntMap<>();

        BigNumber bigNumber = BigNumber.pool();
        bigNumber.setZero();

        BigNumber packCoinCount = BigNumber.pool();

        ChestOpenEvent.fire(chestData.getName());

        final ObjectMap<String, PeacefulGearItemData> itemMap = GameData.get().getItemMap();
        for (ARewardPayload reward : rewards) {
            // Each reward is tagged with the origin passed to setSpecific, or "chest" when none
            // was given.
            if (originType == null) {
                reward.setOriginType("chest");
            } else {
                reward.setOriginType(originType);
            }
            reward.silentGrant();
            if (reward instanceof UndecidedItemPayload) {
                UndecidedItemPayload undecidedItemPayload = (UndecidedItemPayload) reward;
                ObjectIntMap<String> result = undecidedItemPayload.getResult();

                for (ObjectIntMap.Entry<String> entry : result) {
                    int total = 0;
                    int value = entry.value;
                    String itemName = entry.key;
                    PeacefulGearItemData peacefulGearItemData = itemMap.get(itemName);
                    // Each coin pack adds its real coin amount to one shared total, once per pack.
                    // Three packs of one kind add that amount three times, and every coin-pack
                    // widget later shows this combined total.
                    if (itemName.startsWith("coin-pack-item")) {
                        ScalableSCPayload coinReward = (ScalableSCPayload) peacefulGearItemData.getConsumePayload().getRewards().first();
                        coinReward.getRealCount(packCoinCount);
                        for (int i = 0; i < entry.value; i++) {
                            bigNumber.add(packCoinCount);
                        }
                    }
                    // Consumable item counts are multiplied by the sum of their consume-reward
                    // counts. For example, 2 items whose rewards count 5 and 5 are shown as 20.
                    if (peacefulGearItemData.isConsumable()) {
                        for (ARewardPayload rewardPayload : peacefulGearItemData.getConsumePayload().getRewards()) {
                            total += rewardPayload.getCount();
                        }
                        value *= total;
                    }
                    peacefulItems.getAndIncrement(entry.key, 0, value);
                }

            } else if (reward instanceof PetPayload) {
                PetPayload petPayload = (PetPayload) reward;

                // The first payload of a pet name creates an entry with count 0; each further one
                // increments it.
                if (!pets.containsKey(petPayload.getResult())) {
                    PetDropResult result = Pools.obtain(PetDropResult.class);
                    result.setCount(0);
                    result.setRarity(petPayload.getRarity());
                    result.setName(petPayload.getResult());
                    pets.put(petPayload.getResult(), result);
                } else {
                    PetDropResult result = pets.get(petPayload.getResult());
                    result.setCount(result.getCount() + 1);
                }
            } else if (reward instanceof BlueprintPayload) {
                BlueprintPayload blueprintPayload = (BlueprintPayload) reward;
                // Blueprint, manager-card and renovate-card payloads with a null result are
                // skipped. Every id in a result adds 1 to its count, and renovate ids are stored
                // as strings.
                if(blueprintPayload.getResult() == null) continue;
                for (String part : blueprintPayload.getResult()) {
                    blueprints.getAndIncrement(part, 0, 1);
                }
            } else if (reward instanceof ManagerCardPayload) {
                ManagerCardPayload managerCardPayload = (ManagerCardPayload) reward;
                if(managerCardPayload.getResult() == null) continue;
                for (String id : managerCardPayload.getResult()) {
                    mcards.getAndIncrement(id, 0, 1);
                }
            } else if (reward instanceof RenovateCardPayload) {
                RenovateCardPayload renovateCardPayload = (RenovateCardPayload) reward;
                if(renovateCardPayload.getResult() == null) continue;
                for (Integer id : renovateCardPayload.getResult()) {
                    rcards.getAndIncrement(String.valueOf(id), 0, 1);
                }
            }
        }
        API.get(SaveData.class).forceSave();


        // Widgets are built in this order: manager cards, renovate cards, items, pets, blueprints.
        // Because drops pops from the end, blueprints are revealed first and manager cards last,
        // while the grid keeps this build order.
        drops.clear();

        for (ObjectIntMap.Entry<String> entry : mcards) {
            ManagerChestDropWidget chestDropWidget = Pools.obtain(ManagerChestDropWidget.class);
            chestDropWidget.setSize(320f, 490f);
            chestDropWidget.setData(entry.key);
            chestDropWidget.setText(entry.value);
            drops.add(chestDropWidget);
        }

        for (ObjectIntMap.Entry<String> entry : rcards) {
            RenovateCardChestDropWidget chestDropWidget = Pools.obtain(RenovateCardChestDropWidget.class);
            chestDropWidget.setSize(320f, 490f);
            chestDropWidget.setData(entry.key);
            chestDropWidget.setText(entry.value);
            drops.add(chestDropWidget);
        }

        for (ObjectIntMap.Entry<String> entry : peacefulItems) {
            String itemName = entry.key;

            ChestDropWidget chestDropWidget = getWidget(itemName);
            chestDropWidget.setData(itemName);

            if(itemName.startsWith("coin-pack-item")) {
                chestDropWidget.setText(bigNumber.getFriendlyString());
            } else {
                chestDropWidget.setText(entry.value);
            }

            chestDropWidget.setSize(390f, 390f);
            drops.add(chestDropWidget);
        }

        for (ObjectMap.Entry<String, PetDropResult> entry : pets) {
            PetChestDropWidget chestDropWidget = Pools.obtain(PetChestDropWidget.class);
            chestDropWidget.setRarityNumber(entry.value.getRarity());
            chestDropWidget.setData(entry.value.name);
            drops.add(chestDropWidget);
        }
        for (ObjectIntMap.Entry<String> entry : blueprints) {
            BlueprintChestDropWidget chestDropWidget = Pools.obtain(BlueprintChestDropWidget.class);
            chestDropWidget.setSize(390f, 390f);
            chestDropWidget.setData(entry.key);
            chestDropWidget.setText(entry.value);
            drops.add(chestDropWidget);
        }
        // Both pooled BigNumbers go back to their pool only after the coin text has been set on
        // every coin widget.
        packCoinCount.free();
        bigNumber.free();

        result.clear();
        // result holds the same widget instances as drops, so a widget popped later still appears
        // in the final grid.
        result.addAll(drops);
    }

    /**
     * Returns the widgets still waiting in the stack to Pools and empties it. Widgets already
     * popped stay in result.
     */
    @Override
    public void setOnHide(Runnable onHide) {
        super.setOnHide(onHide);
        for (ChestDropWidget drop : drops) {
            Pools.free(drop);
        }
        drops.clear();
    }

    /**
     * Sets the chest to open and the origin tag for its rewards. Call this before show(); hide()
     * clears both.
     */
    public void setSpecific(String specific, String originType) {
        this.specific = specific;
        this.originType = originType;
    }

    /**
     * Background that draws a gradient mirrored around its middle, plus a rarity-tinted light glow
     * while showFx is set.
     */
    class BackGroundWrapper extends Table {
        final TextureRegion region = API.get(Resources.class).getRegion("ui/ui-fx-bg-gradient");
        final TextureRegion gradientImg = API.get(Resources.class).getRegion("ui/ui-fx-light-gradient");

        float timer = 0f;
        float time = 0.2f;
        float maxAlpha = 0.8f;

        public void resetTimer () {
            timer = 0;
        }

        @Override
        protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
            super.drawBackground(batch, parentAlpha, x, y);
            float height = getHeight() / 2f;

            // The top half is drawn rotated 180 degrees about its own centre and the bottom half
            // upright, so the gradient is symmetric about the middle.
            batch.draw(region, x, y + height, getWidth() / 2f, height / 2f, getWidth(), height, 1f, 1f, 180f);
            batch.draw(region, x, y, getWidth(), height);

            if (showFx) {
                // The timer rises by frame time up to 0.2s and is clamped there. Alpha is timer /
                // 0.2 × 0.8, so after 0.1s the glow is at 0.4.
                if (timer > time) {
                    timer = time;
                }
                if (timer < time) {
                    timer += Gdx.graphics.getDeltaTime();
                }

                float realAlpha = (timer / time) * maxAlpha;
                batch.setColor(petRarityColor.r, petRarityColor.g, petRarityColor.b, realAlpha);
                // Draws a 1450-wide glow centred horizontally over the full height. The batch
                // colour is reset to white afterwards so later draws are not tinted.
                batch.draw(gradientImg, (getWidth() - 1450) / 2f, y, 1450, height * 2f);
                batch.setColor(Color.WHITE);
            }
        }
    }

    /**
     * Chooses the pooled widget type by name prefix, checked in order with the first match
     * winning. Any name matching no prefix gets the gear-item widget.
     */
    public ChestDropWidget getWidget(String itemName) {
        if(itemName.startsWith("coin-pack-item")) {
            return Pools.obtain(CoinChestDropWidget.class);
        }

        if(itemName.startsWith("gem-pack-item")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }

        if(itemName.startsWith("shovel")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }
        if(itemName.startsWith("talons")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }
        if(itemName.startsWith("pet-voucher")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }
        if(itemName.startsWith("black-voucher")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }
        if(itemName.startsWith("blue-voucher")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }
        if(itemName.startsWith("thread")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }
        if(itemName.startsWith("golden-thread")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }
        if(itemName.startsWith("bones")) {
            return Pools.obtain(CurrencyChestDropWidget.class);
        }
        if(itemName.startsWith("mcard")) {
            return Pools.obtain(ManagerChestDropWidget.class);
        }
        if(itemName.startsWith("rcard")) {
            return Pools.obtain(RenovateCardChestDropWidget.class);
        }
        if(itemName.startsWith("uc")) {
            return Pools.obtain(UCChestDropWidget.class);
        }

        return Pools.obtain(PeacefulGearChestDropWidget.class);
    }
}
