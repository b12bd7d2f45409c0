/*
 * Inflates a two-button bar (OK and Cancel) and routes both button clicks through itself to a
 * single callback interface. Optional XML attributes override the button labels: the constructor
 * reads them from the styled attributes, recycles the TypedArray, then inflates and applies any
 * non-null label. A static helper also starts the platform speech recognizer for a calling
 * activity, whose result comes back to that activity under the given request code.
 */
package com.sellano.android.racingjunk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;

public class EditBar extends RelativeLayout implements View.OnClickListener {
	
	private static final String SPEECH_LANGUAGE = "en-US";
	
	/**
	 * Receives the bar's clicks; it is set through setOnClickListener, which replaces any previous
	 * listener.
	 */
	public static interface OnClickListener {
		void onClickOk();
		void onClickCancel();
	}

	private View buttonOk;
	private View buttonCancel;
	private TextView textOk;
	private TextView textCancel;
	private OnClickListener onClickListener;
	
	public EditBar(Context context) {
		this(context, null);
	}
	
	public EditBar(Context context, AttributeSet attrs) {
		this(context, attrs, 1);
	}

	public EditBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditBar, 0, 0);
		// A missing attribute gives null and leaves the layout's default label.
		String okText = a.getString(R.styleable.EditBar_textOk);
		String cancelText = a.getString(R.styleable.EditBar_textCancel);
		a.recycle();
		
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_edit_bar, this, true);

		buttonOk = findViewById(R.id.button_ok);
		buttonCancel = findViewById(R.id.button_cancel);
		textOk = (TextView) findViewById(R.id.text_ok);
		textCancel = (TextView) findViewById(R.id.text_cancel);
		
		if (okText != null) {
			textOk.setText(okText);
		}
		
		if (cancelText != null) {
			textCancel.setText(cancelText);
		}
		
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
	}
	
	/**
	 * Asks for free-form US English recognition; any exception from starting the activity is
	 * swallowed, so callers get no result rather than a crash.
	 */
	public static void onStartSpeechRecognition(Activity context, int code) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, SPEECH_LANGUAGE);

        try {
            context.startActivityForResult(intent, code);
        } catch (Exception e) {
        	// no voice recognition
        }
	}
	
	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored; any view other than the OK button counts as
		// Cancel.
		if (onClickListener != null) {
			if (v == buttonOk) {
				onClickListener.onClickOk();
			} else {
				onClickListener.onClickCancel();
			}
		}
	}
	
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
