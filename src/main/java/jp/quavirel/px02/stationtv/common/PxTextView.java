/*
 * A TextView that applies the app typeface from LTFontManager in all three constructors, whether
 * created from XML or in code.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.localtuner.full.LTFontManager;

public class PxTextView extends TextView {

    public PxTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
    }

    public PxTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public PxTextView(Context context) {
        super(context);
        setTypeFace(context);
    }
    
	/**
	 * Bold is added only when App.getAppStyle() returns 1; the style is fixed at construction and
	 * not updated later.
	 */
	private void setTypeFace(Context context){
		if(App.getAppStyle() == 1){
			setTypeface(LTFontManager.getTypeface(context, getResources().getAssets()),Typeface.BOLD);
		}else{
			setTypeface(LTFontManager.getTypeface(context, getResources().getAssets()));
		}
	}
}
