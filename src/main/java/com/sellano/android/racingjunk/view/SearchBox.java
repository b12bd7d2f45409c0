package com.sellano.android.racingjunk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.RjIntent;
import com.sellano.android.racingjunk.util.DeviceHelper;

/**
 * Search field with an optional voice button; the query is reported through OnSearchListener when
 * the editor action fires.
 */
public class SearchBox extends RelativeLayout implements View.OnClickListener {
	
	private OnSearchListener onSearchListener;
	
	private ImageButton buttonVoice;
	private TextView textSearch;
	
	/**
	 * Request code passed with the recognizer intent in onClick; the host activity matches on it
	 * in onActivityResult. It fits in 16 bits, as a support FragmentActivity requires.
	 */
	public static final int REQUEST_LANGUAGE_RECOGNIZER = 0xFF9B;
	
	public SearchBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_searchbox, this, true);
		
		textSearch = (TextView) findViewById(R.id.text_search);		
		textSearch.setHint(R.string.hint_search);
		buttonVoice = (ImageButton) findViewById(R.id.button_voice);
		
		// The voice button is wired and shown only when DeviceHelper.isCallable accepts the
		// recognizer intent; a NullPointerException during the check leaves it without a listener.
		try {
			//checking if LanguageRecognizer exists
			if(DeviceHelper.isCallable(getContext(), RjIntent.createLanguageRecognizerIntent())) {
				//when it exists, set necessary variables
				buttonVoice.setOnClickListener(this);
				buttonVoice.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException nullPointerException) {
			// no voice input device
		}		
		// hide the keyboard and report the query when the editor action fires
		textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// A hardware Enter comes as a key down and a key up; only the down is reported.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the listener runs, so it closes even when no
				// listener is set.
				inputMethodManager.hideSoftInputFromWindow(textSearch.getWindowToken(), 0);

				if (onSearchListener != null) {
					onSearchListener.onSearch(textView.getText().toString());
				}
				// Returning true consumes every editor action, whatever actionId is.
				return true;
			}
		});
	}
	
	public SearchBox(Context context, AttributeSet attrs) {
		// Passes 0x01 as defStyle rather than 0.
		this(context, attrs, 0x01);
	}

	public SearchBox(Context context) {
		this(context, null);
	}
	
	/**
	 * Separate from onClick: this builds its own intent with the free-form model and a fixed
	 * "en-US" language and takes the caller's request code; any exception from
	 * startActivityForResult is swallowed.
	 */
	public static void onStartSpeechRecognition(Activity parentActivity, int requestCode) {
		Intent requestVoiceIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
		requestVoiceIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
		requestVoiceIntent.putExtra("android.speech.extra.LANGUAGE", "en-US");
		
		try {
			parentActivity.startActivityForResult(requestVoiceIntent, requestCode);
		} catch (Exception e) {
			// If the speech is not supported, do nothing
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == buttonVoice) {
			((Activity)getContext()).startActivityForResult(RjIntent.createLanguageRecognizerIntent(),
					REQUEST_LANGUAGE_RECOGNIZER);
		}
	}

	public void setQueryString(String searchKey) {
		textSearch.setText(searchKey);
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	public interface OnSearchListener {
		void onSearch(String searchKey);
	}

}
