/*
 * Base linear layout for an action key panel that holds one child view at a time and can hide the
 * soft keyboard. The four LayoutParams are static and shared by every instance and subclass. As a
 * result, the weights that create sets apply to every user of them. update replaces all children
 * with the given view, which then fills the layout.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

public abstract class ActionKeyView extends LinearLayout {
	public static final String TAG = "StationTV";	
	public static final LayoutParams PARAM_MP_MP 
			= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
					                      , ViewGroup.LayoutParams.MATCH_PARENT);

	public static final LayoutParams PARAM_MP_WC 
    		= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
    				                      , ViewGroup.LayoutParams.WRAP_CONTENT);										  
	public static final LayoutParams PARAM_0_MP
    		= new LinearLayout.LayoutParams(0
                                          , ViewGroup.LayoutParams.MATCH_PARENT);
	public static final LayoutParams PARAM_MP_0
    		= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                          , 0);
	public Context context_;
	
	public ActionKeyView(Context context) {
		super(context);
		context_ = context;
	}
	public ActionKeyView(Context context , AttributeSet attrs , int defStyle) {		
	    super(context , attrs , defStyle);
	    context_ = context;
	}
	public ActionKeyView(Context context , AttributeSet attrs) {		
	    super(context , attrs);
	    context_ = context;
	}

	/**
	 * Maps true to VISIBLE and false to GONE, so a hidden panel also gives up its space in the
	 * layout.
	 */
	public void setVisibility(boolean visibility){
		if(visibility){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}
	}
	public void create(int ID, View root, int direction) {
        // A weight on the zero-sized shared params makes children split the leftover space evenly,
        // e.g. two children with weight 1 each get half.
        PARAM_0_MP.weight = 1f;
        PARAM_MP_0.weight = 1f;
        setLayoutParams(PARAM_MP_MP);
	}
	public void update(View view) {
		// update
		this.removeAllViews();
		this.addView(view , PARAM_MP_MP);
	}
	/**
	 * キーボード閉じる。
	 * @param root
	 */
    public void closeKeyboard(View root) {
        // Uses the context kept by the constructor and the root view's window token to pick the
        // window whose keyboard is hidden.
        InputMethodManager imm = (InputMethodManager)context_.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);  
    }
}
