/*
 * A Button that applies the app font from LTFontManager in every constructor, so instances
 * inflated from XML or built in code look alike.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.localtuner.full.LTFontManager;

public class PxButton extends Button {

    public PxButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeFace(context);
    }

    public PxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public PxButton(Context context) {
        super(context);
        setTypeFace(context);
    }
    
	/**
	 * When App.getAppStyle() returns 1 the same typeface is applied with the bold style; any other
	 * value uses it as is.
	 */
	private void setTypeFace(Context context){
		
		if(App.getAppStyle() == 1){
			setTypeface(LTFontManager.getTypeface(context, getResources().getAssets()),Typeface.BOLD);
		}else{
			setTypeface(LTFontManager.getTypeface(context, getResources().getAssets()));
		}
	}
}
