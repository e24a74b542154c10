/*
 * Shows a dialogue overlay. show(id) loads the conversation, gives a skin to at most one left and
 * one right Spine character, may move the camera and wait, then calls startMessage. startMessage
 * hard-wraps the current message and hands it to a recursive typewriter that reveals it one
 * character, or one bracketed run, per chained action. A click anywhere either finishes the typing
 * or, once a second has passed since typing ended, moves to the next message; after the last one,
 * hide() fires the end event, may move the camera and runs the one-shot callback. lineBuilder is
 * shared: wrapping uses it for the current line, then the typewriter clears it to hold the
 * revealed text.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.StringBuilder;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.conversations.ConversationData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

public class ConversationScreen extends ACustomScreen {

	private SpineActor characterLeft;
	private SpineActor characterRight;
	private ILabel messageText;

	private Table bottomContainer;
	private Table messageContainer;
	private Table messageContainerWrapper;
	private Table messagePointerContainer;
	private Table leftCharacterContainer;
	private Table rightCharacterContainer;

	private Image messagePointerIcon;

	private ConversationData conversationData;
	/**
	 * Position of the shown message in conversationData's list; show resets it to 0 and onClick
	 * increments it.
	 */
	private int messageIndex;
	private boolean typewriting;

	private boolean allowNext;
	/**
	 * Seconds since typing last ended, reset to 0 then and grown by act; onClick uses it so one
	 * click cannot both finish typing and advance.
	 */
	private float allowNextBuffer;

	/**
	 * Skin of the last speaker; the empty value makes the first speaker with any non-empty name
	 * run the talk transition.
	 */
	private String currentTalkingCharacter = "";

	/**
	 * Run at most once by hide, then cleared, so it does not carry into the next conversation.
	 */
	private Runnable postConversationRunnable;

	public ConversationScreen () {
		setBackground(Resources.getDrawable("ui/ui-gradient"));

		constructContent();

		setTouchable(Touchable.enabled);
		// The listener sits on the whole enabled table, so a click anywhere on the screen counts.
		addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onClick();
			}
		});
	}

	public void setPostConversationRunnable (Runnable postConversationRunnable) {
		this.postConversationRunnable = postConversationRunnable;
	}

	private void onClick () {
		// Skipping cancels the pending typewriter actions, shows the whole text at once and starts
		// the advance delay from 0.
		if (typewriting) {
			messageText.clearActions();
			ConversationData.ConMessageData messageData = conversationData.getMessages().get(messageIndex);
			messageText.setText(messageData.getTranslatedText());
			typewriting = false;
			allowNext = true;
			allowNextBuffer = 0;

		} else if (allowNext) {
			// Example: a skip click sets the buffer to 0; a second click 0.4 s later is ignored,
			// and one after 1 s advances or hides.
			if (allowNextBuffer >= 1f) {
				messageIndex++;
				if (messageIndex >= conversationData.getMessages().size) {
					hide();
				} else {
					startMessage();
				}
			}
		}
	}

	protected void constructContent () {
		bottomContainer = new Table();
		messageContainer = new Table();
		leftCharacterContainer = new Table();
		rightCharacterContainer = new Table();

		messageContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable());

		characterLeft = new SpineActor();
		characterLeft.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		characterLeft.setFromAssetRepository("chat-characters");
		characterLeft.addAnimation("passive", true);

		characterRight = new SpineActor();
		characterRight.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		characterRight.setFromAssetRepository("chat-characters");
		characterRight.addAnimation("passive", true);

		messageText = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.WHITE);
		messageText.setAlignment(Align.left);
		messageText.setWrap(true);
		messageContainer.add(messageText).pad(50f).growX().expandY().top();

		messageContainerWrapper = new Table();

		messagePointerContainer = new Table();
		messagePointerIcon = new Image(Resources.getDrawable("ui/ui-dialog-pointer"), Scaling.fit);
		// The negative bottom padding makes the pointer row overlap the message box it points
		// from.
		messageContainerWrapper.add(messagePointerContainer).growX().padBottom(-10f).row();

		messageContainerWrapper.add(messageContainer).pad(0, 50, 50, 50).minHeight(350f).grow();

		// Aligns the content to the bottom, so the stacked dialogue sits at the bottom edge.
		bottom();

		add(bottomContainer).growX();

		pack();
	}

	@Override
	public void hide () {
		super.hide();

		currentTalkingCharacter = "";

		// The end event and camera move read conversationData, so show must have run first.
		ConversationEndEvent.fire(conversationData.getId());

		if (conversationData.isMoveCameraOnEnd()) {
			API.get(World.class).getCameraController().moveTo(conversationData.getEndCameraY(), 1f, Interpolation.pow3);
		}

		if (postConversationRunnable != null) {
			postConversationRunnable.run();
			postConversationRunnable = null;
		}
	}

	public void show (String conversationId) {
		super.show();

		allowNext = false;

		conversationData = GameData.get().getConversationsMap().get(conversationId);
		messageIndex = 0;

		bottomContainer.clearChildren();
		bottomContainer.bottom();

		rightCharacterContainer.clearChildren();
		leftCharacterContainer.clearChildren();

		// Each side gets one actor, placed and skinned by the first message with a character on
		// that side; later ones only reskin it in startMessage.
		for (ConversationData.ConMessageData messageData : conversationData.getMessages()) {
			String character = messageData.getCharacter();

			if (character == null) {
				continue;
			}

			int align = messageData.getAlign();
			if (align == Align.left) {
				if (leftCharacterContainer.getChildren().size > 0) {
					continue;
				}

				leftCharacterContainer.add(characterLeft).expandX().left().padLeft(300).padBottom(100);
				characterLeft.getSkeleton().setSkin(character);
				characterLeft.setScale(2f, 2f);
			} else if (align == Align.right) {
				if (rightCharacterContainer.getChildren().size > 0) {
					continue;
				}

				rightCharacterContainer.add(characterRight).expandX().right().padRight(300).padBottom(100);
				characterRight.getSkeleton().setSkin(character);
				// The negative x scale mirrors the right character so it faces the left one.
				characterRight.setScale(-2f, 2f);
			}
		}

		if (conversationData.isMoveCameraOnStart()) {
			API.get(World.class).getCameraController().unBind();
			API.get(World.class).getCameraController().moveTo(conversationData.getStartCameraY(), 1f, Interpolation.pow3);
		}

		// During the delay the background is see-through and the dialogue is not yet stacked;
		// clicks do nothing, as typewriting and allowNext are both false.
		if (conversationData.getDelay() > 0) {
			setBackground(Resources.getDrawable("ui/ui-gradient", Color.valueOf("#00000000")));
			addAction(Actions.sequence(Actions.delay(conversationData.getDelay()),
					Actions.run(new Runnable() {
						@Override
						public void run () {
							setBackground(Resources.getDrawable("ui/ui-gradient"));
							bottomContainer.stack(leftCharacterContainer, rightCharacterContainer, messageContainerWrapper).grow();
							startMessage();
						}
					})));
		} else {
			bottomContainer.stack(leftCharacterContainer, rightCharacterContainer, messageContainerWrapper).grow();
			startMessage();
		}
	}

	private void startMessage () {
		allowNext = false;

		messageText.setText("");

		ConversationData.ConMessageData messageData = conversationData.getMessages().get(messageIndex);
		// The concatenation gives split a String to work on.
		String translatedAnswer = messageData.getTranslatedText() + "";
		String[] split = translatedAnswer.split(" ");

		// Insert line breaks manually wherever a line would reach the fixed maximum width
		StringBuilder stringBuilder = lineBuilder;
		stringBuilder.setLength(0);
		wrappedBuilder.setLength(0);
		// Greedy wrap: each word goes onto lineBuilder and the line is measured; if it reaches
		// 1270 wide, a line break goes before that word and the line restarts from it. Example: if
		// "a b " fits but "a b c " does not, the result is "a b \nc ".
		for (int i = 0; i < split.length; i++) {
			if (split[i].contains("\n")) {
				// Only the first newline in a token splits it: the part before ends the line, and
				// any rest begins the next one.
				String[] parts = split[i].split("\n", 2);

				wrappedBuilder.append(parts[0]).append('\n');
				stringBuilder.setLength(0);

				if (parts[1].length() > 0) {
					wrappedBuilder.append(parts[1]).append(' ');
					stringBuilder.append(parts[1]).append(' ');
				}
			} else {
				stringBuilder.append(split[i]).append(' ');
				glyphLayout.setText(messageText.getStyle().font, stringBuilder.toString());

				if (glyphLayout.width >= 1270) {
					stringBuilder.setLength(0);
					stringBuilder.append(split[i]).append(' ');
					wrappedBuilder.append('\n').append(split[i]).append(' ');
				} else {
					wrappedBuilder.append(split[i]).append(' ');
				}
			}

		}

		// The wrapped text always ends with a space, so the typewriter gets at least one
		// character.
		startTypewriter(wrappedBuilder.toString());

		messagePointerContainer.clearChildren();

		// The pointer padding matches the 300 used to place each character, so it points at the
		// speaker.
		if (messageData.getAlign() == Align.left) {
			if (messageData.getCharacter() != null) {
				messagePointerContainer.add(messagePointerIcon).expandX().left().padLeft(300);

				// The animation swap runs only when the speaker changes: the speaker goes from
				// passive to a looping talk, and the other side goes back to passive.
				if (!currentTalkingCharacter.equals(messageData.getCharacter())) {
					currentTalkingCharacter = messageData.getCharacter();
					characterLeft.getSkeleton().setSkin(messageData.getCharacter());

					characterLeft.playAnimation("passive-to-active", false);
					characterLeft.addAnimation("talking", true);

					characterRight.playAnimation("active-to-passive", false);
					characterRight.addAnimation("passive", true);
				}
			}
		} else if (messageData.getAlign() == Align.right) {
			if (messageData.getCharacter() != null) {
				messagePointerContainer.add(messagePointerIcon).expandX().right().padRight(300);

				if (!currentTalkingCharacter.equals(messageData.getCharacter())) {
					currentTalkingCharacter = messageData.getCharacter();
					characterRight.getSkeleton().setSkin(messageData.getCharacter());

					characterRight.playAnimation("passive-to-active", false);
					characterRight.addAnimation("talking", true);

					characterLeft.playAnimation("active-to-passive", false);
					characterLeft.addAnimation("passive", true);
				}
			}
		}
	}

	StringBuilder lineBuilder = new StringBuilder();
	StringBuilder wrappedBuilder = new StringBuilder();
	GlyphLayout glyphLayout = new GlyphLayout();

	private void startTypewriter (CharSequence translatedText) {
		lineBuilder.setLength(0);
		startTypewriter(0, translatedText);
	}

	private void startTypewriter (int charIndex, CharSequence translatedText) {
		typewriting = true;
		// A run from '[' to ']' is added in one step, so it is never shown partly typed; charIndex
		// then rests on the ']', or on the last character if no ']' follows.
		if (translatedText.charAt(charIndex) == '[') {
			while (charIndex < translatedText.length()) {
				lineBuilder.append(translatedText.charAt(charIndex));
				if (translatedText.charAt(charIndex) == ']') {
					break;
				}
				charIndex++;
			}
		} else {
			lineBuilder.append(translatedText.charAt(charIndex));
		}

		messageText.setText(lineBuilder.toString());

		// Each step schedules the next one until the last character is shown; then typing ends and
		// advancing becomes possible.
		if (charIndex < translatedText.length() - 1) {
			float delay;
			if (translatedText.charAt(charIndex) == ',') {
				delay = 0.1f;
			} else if (translatedText.charAt(charIndex) == '.') {
				delay = 0.01f;
			} else if (translatedText.charAt(charIndex) == '?' || translatedText.charAt(charIndex) == '!') {
				delay = 0.15f;
			} else if (translatedText.charAt(charIndex) == ' ') { // check for ... for delay
				if (charIndex < 3) {
					delay = 0.005f;
				} else {
					if (translatedText.charAt(charIndex - 3) == '.' && translatedText.charAt(charIndex - 2) == '.' && translatedText.charAt(charIndex - 1) == '.') {
						delay = 0.5f;
					} else {
						delay = 0.005f;
					}
				}
			} else {
				delay = 0.005f;
			}

			// Clearing first means only one typewriter chain is pending on the label at a time.
			messageText.clearActions();

			// The anonymous Runnable needs an effectively final copy of the changed index.
			int finalCharIndex = charIndex;
			messageText.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
				@Override
				public void run () {
					startTypewriter(finalCharIndex + 1, translatedText);
					// Each revealed step also posts the same global audio event.
					AudioManager.controller().postGlobalEvent(1081563622L);
				}
			})));
		} else {
			typewriting = false;
			allowNext = true;
			allowNextBuffer = 0;
		}

	}

	@Override
	public void act (float delta) {
		super.act(delta);

		// The buffer stops growing once it reaches 1, which is enough for onClick's check.
		if (allowNextBuffer < 1f) {
			allowNextBuffer += delta;
		}
	}
}
