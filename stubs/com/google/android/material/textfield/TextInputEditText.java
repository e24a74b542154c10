// Stand-in for com.google.android.material.textfield.TextInputEditText (Material Components, served
// only as an AAR): the platform's EditText, without the Material outline.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextInputEditText extends EditText {
	public TextInputEditText(Context context) {
		super(context);
	}

	public TextInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
