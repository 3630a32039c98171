/*
 * Preference whose dialog shows only a close button and a white text view with a fixed label.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class DialogPreferenceCasInfo extends DialogPreference {
	private Context context_;

	public DialogPreferenceCasInfo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		context_ = context;
		// A null text removes the positive button, leaving the negative "close" button as the only
		// way to dismiss the dialog.
		setPositiveButtonText(null);
		setNegativeButtonText("close");
	}
	
	public DialogPreferenceCasInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context == null) {
			throw new NullPointerException("Context Object is null.");
		}
		context_ = context;
		setPositiveButtonText(null);
		setNegativeButtonText("close");
	}

	@Override
	protected View onCreateDialogView() {

		// Built each time the dialog opens; the padding is in pixels and the text size in scaled
		// pixels.
		TextView info = new TextView(context_);
		info.setPadding(40, 30, 20, 20);
		info.setTextColor(Color.WHITE);
		info.setTextSize(18);
		info.setText("cas info");
		
		return info;
	}
}
