/*
 * Holds the settings for a native text input session: initial text, selection, length limit,
 * suggestions, keyboard type and a listener for text changes, submit and close. Each setter stores
 * its value and returns this, so settings can be chained in one expression.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.Input;

public class NativeTextInputConfiguration {
	private String text = "";
	private int selectionStart = 0;
	private int selectionEnd = 0;
	private int maxLength = -1;
	private boolean suggestionsEnabled = true;
	private Input.OnscreenKeyboardType keyboardType = Input.OnscreenKeyboardType.Default;
	/**
	 * Stays null unless setListener is called.
	 */
	private Listener listener;

	public String getText() {
		return text;
	}

	public int getSelectionStart() {
		return selectionStart;
	}

	public int getSelectionEnd() {
		return selectionEnd;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public boolean isSuggestionsEnabled() {
		return suggestionsEnabled;
	}

	public Input.OnscreenKeyboardType getKeyboardType() {
		return keyboardType;
	}

	public Listener getListener() {
		return listener;
	}

	public NativeTextInputConfiguration setText(String text) {
		// Null becomes an empty string, so getText never returns null.
		this.text = text == null ? "" : text;
		return this;
	}

	/**
	 * Selection offsets are stored as given, with no check against the text length or against each
	 * other.
	 */
	public NativeTextInputConfiguration setSelectionStart(int selectionStart) {
		this.selectionStart = selectionStart;
		return this;
	}

	public NativeTextInputConfiguration setSelectionEnd(int selectionEnd) {
		this.selectionEnd = selectionEnd;
		return this;
	}

	public NativeTextInputConfiguration setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		return this;
	}

	public NativeTextInputConfiguration setSuggestionsEnabled(boolean suggestionsEnabled) {
		this.suggestionsEnabled = suggestionsEnabled;
		return this;
	}

	public NativeTextInputConfiguration setKeyboardType(Input.OnscreenKeyboardType keyboardType) {
		// Null falls back to Default, so getKeyboardType never returns null.
		this.keyboardType = keyboardType == null ? Input.OnscreenKeyboardType.Default : keyboardType;
		return this;
	}

	public NativeTextInputConfiguration setListener(Listener listener) {
		this.listener = listener;
		return this;
	}

	public interface Listener {
		void onTextChanged(String text, int selectionStart, int selectionEnd);

		void onSubmit();

		void onClosed();
	}
}
