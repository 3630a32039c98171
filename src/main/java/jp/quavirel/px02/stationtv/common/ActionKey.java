/*
 * Base image view for an action key: the constructor asks the overridable getActionKeyImage for
 * its image resource and sets a shared selector background.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ImageView;

import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public abstract class ActionKey extends ImageView {
	public static final String TAG = "StationTV";
	
	public ActionKey(Context context, WebView webview, int ID) {
		super(context);	
	    setImageResource(getActionKeyImage(ID));
	    setBackgroundResource(R.color.selector_action_key);
	}

	public int getActionKeyImage(int ID) {
        return -1;
    }		

}
