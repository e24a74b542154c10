/*
 * Replaces a text field's onscreen keyboard with the platform's native text input and keeps the
 * two in sync. A static field tracks the one active controller, so opening a field closes any
 * other. Text pushed to the native side counts as pending until the platform calls back. While any
 * push is pending, native text changes are ignored so they don't overwrite newer field text. The
 * native onClosed callback and close() both reset the open state.
 */
package com.dralevia.engine.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.NativeTextInputConfiguration;
import com.dralevia.engine.platform.PlatformUtils;

public class NativeTextFieldInputController implements TextField.OnscreenKeyboard {

	/**
	 * Only one controller can own the native input at a time. open closes the previous owner
	 * before taking over.
	 */
	private static NativeTextFieldInputController activeController;

	private final TextField textField;
	private final Options options;
	private boolean nativeOpen;
	/**
	 * True only while native text is being written into the field, so field listeners can tell
	 * native edits from user edits.
	 */
	private boolean applyingNativeText;
	/**
	 * Counts text pushes still waiting for their callback. For example, two quick syncs make it 2,
	 * and native changes are ignored until both callbacks bring it back to 0.
	 */
	private int pendingSyncs;

	public boolean isApplyingNativeText () {
		return applyingNativeText;
	}

	public static NativeTextFieldInputController install (TextField textField) {
		return install(textField, new Options());
	}

	public static NativeTextFieldInputController install (TextField textField, Options options) {
		// Null options fall back to defaults.
		Options safeOptions = options == null ? new Options() : options;
		NativeTextFieldInputController controller = new NativeTextFieldInputController(textField, safeOptions);
		textField.setOnscreenKeyboard(controller);
		return controller;
	}

	public static void closeActiveInput () {
		if (activeController != null) {
			activeController.close();
		}
	}

	private NativeTextFieldInputController (TextField textField, Options options) {
		this.textField = textField;
		this.options = options;
	}

	/**
	 * libGDX 1.14 asks the keyboard to show for a field and hides it through close().
	 */
	@Override
	public void show (TextField field) {
		open();
	}

	public boolean isOpen () {
		return nativeOpen;
	}

	public void close () {
		// close still runs when this is the active controller even if nativeOpen was already
		// cleared, so the static reference never lingers.
		final boolean wasActive = activeController == this;
		if (!nativeOpen && !wasActive) {
			return;
		}

		nativeOpen = false;
		pendingSyncs = 0;
		if (wasActive) {
			activeController = null;
		}

		API.get(PlatformUtils.class).Misc().closeNativeTextInput(false);
	}

	public void syncFromTextField () {
		if (!nativeOpen) {
			return;
		}

		int cursor = textField.getCursorPosition();
		pendingSyncs++;
		API.get(PlatformUtils.class).Misc().setNativeTextInputText(
				textField.getText(),
				cursor,
				cursor,
				() -> {
					// Never goes below zero, because close, onClosed or a first open may already
					// have reset the count.
					if (pendingSyncs > 0) {
						pendingSyncs--;
					}
				}
		);
	}

	private void open () {
		if (activeController != null && activeController != this) {
			activeController.close();
		}

		activeController = this;
		// Reopening an already open controller keeps its in-flight count. Only a fresh open resets
		// it.
		boolean firstOpen = !nativeOpen;
		nativeOpen = true;
		if (firstOpen) {
			pendingSyncs = 0;
		}

		int cursor = textField.getCursorPosition();
		NativeTextInputConfiguration configuration = new NativeTextInputConfiguration()
				.setText(textField.getText())
				.setSelectionStart(cursor)
				.setSelectionEnd(cursor)
				.setMaxLength(options.maxLength)
				.setSuggestionsEnabled(options.suggestionsEnabled)
				.setKeyboardType(options.keyboardType)
				.setListener(new NativeTextInputConfiguration.Listener() {
					@Override
					public void onTextChanged (String text, int selectionStart, int selectionEnd) {
						// Only the selection end is used, so a native selection collapses into a
						// cursor in the field.
						applyNativeText(text, selectionEnd);
					}

					@Override
					public void onSubmit () {
						if (options.onSubmit != null) {
							options.onSubmit.run();
						}
					}

					@Override
					public void onClosed () {
						nativeOpen = false;
						pendingSyncs = 0;
						if (activeController == NativeTextFieldInputController.this) {
							activeController = null;
						}
					}
				});

		API.get(PlatformUtils.class).Misc().openNativeTextInput(configuration);
	}

	private void applyNativeText (String text, int cursor) {
		if (!nativeOpen) {
			return;
		}
		// ignore native echoes while our own text pushes are still in flight
		if (pendingSyncs > 0) {
			return;
		}

		applyingNativeText = true;
		try {
			// setText is skipped when the text is unchanged, which avoids needless change events.
			if (!textField.getText().equals(text)) {
				textField.setText(text);
			}

			// Clamps the native cursor into the text. For example, 12 with text "hello" becomes 5,
			// and -1 becomes 0.
			int cursorPosition = Math.max(0, Math.min(cursor, text.length()));
			textField.setCursorPosition(cursorPosition);
		} finally {
			applyingNativeText = false;
		}
	}

	public static class Options {
		private Input.OnscreenKeyboardType keyboardType = Input.OnscreenKeyboardType.Default;
		private boolean suggestionsEnabled = true;
		/**
		 * Defaults to -1 and is passed to the native configuration as is.
		 */
		private int maxLength = -1;
		private Runnable onSubmit;

		public Options setKeyboardType (Input.OnscreenKeyboardType keyboardType) {
			// Null falls back to the Default keyboard type.
			this.keyboardType = keyboardType == null ? Input.OnscreenKeyboardType.Default : keyboardType;
			return this;
		}

		public Options setSuggestionsEnabled (boolean suggestionsEnabled) {
			this.suggestionsEnabled = suggestionsEnabled;
			return this;
		}

		public Options setMaxLength (int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public Options setOnSubmit (Runnable onSubmit) {
			this.onSubmit = onSubmit;
			return this;
		}
	}
}
