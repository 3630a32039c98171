/*
 * Action-key image view whose picture is chosen by a small key code, not by a drawable id. The
 * constructor and every setImageResource call take a code from the constants below. Each code is
 * stored as the view id and mapped by getResourceId to a web or BML drawable. The background
 * selector resource depends on the platform version.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * 拡張制御を割り当てたActionKeyのクラス
 */
public class LTActionKey extends ImageView {
	
	/**
	 * Codes run from 0 to 25 without gaps; each one is both the view id and a case in
	 * getResourceId, so a new code needs a case there or it maps to -1.
	 */
	public static final int WEB_CANNOT_GOBACK = 0;
	public static final int WEB_CANNOT_GOFORWARD = 1;
	public static final int WEB_UPDATE = 2;
	public static final int WEB_INTERLOCK = 3;
	public static final int WEB_SEARCH = 4;
	public static final int WEB_CAN_GOBACK= 5;
	public static final int WEB_CAN_GOFORWARD= 6;
	public static final int WEB_CHANGE_FULL= 7;
	public static final int WEB_CHANGE_HALF= 8;
	public static final int WEB_BOOKMARK= 9;
	public static final int BML_CANNOT_BACK= 10;
	public static final int BML_DOWN= 11;
	public static final int BML_UP= 12;
	public static final int BML_OK= 13;
	public static final int BML_TENKEY= 14;
	public static final int BML_TOP= 15;
	public static final int BML_CAN_BACK= 16;
	public static final int BML_DOWN_DIS= 17;
	public static final int BML_UP_DIS= 18;
	public static final int BML_OK_DIS= 19;
	public static final int BML_TENKEY_DIS= 20;
	public static final int BML_TOP_DIS= 21;
	public static final int BML_DOWN_PRS= 22;
	public static final int BML_UP_PRS= 23;
	public static final int BML_OK_PRS= 24;
	public static final int BML_CAN_BACK_PRS= 25;
	
	public LTActionKey(Context context, int image) {
		super(context);
		setImageResource(image);
		
		// Android 9 (API 28) and later use the drawable selector; earlier versions use the color
		// selector resource.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			setBackgroundResource(R.drawable.selector_action_key);
		}
		else{
			setBackgroundResource(R.color.selector_action_key);
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		// The view id holds the key code, not the drawable, so two codes that share an image, such
		// as WEB_CANNOT_GOBACK and BML_CANNOT_BACK, still get different ids.
		setId(resId);
		// A real drawable id passed here would match no case and turn into -1, so callers must
		// pass key codes only.
		super.setImageResource(getResourceId(resId));
	}
	
	public int getResourceId(int id){
		// -1 is returned for any code outside 0 to 25.
		int result = -1;
		switch(id){
		case WEB_CANNOT_GOBACK:
			result = R.drawable.btn_web_back_dis;
			break;
		case WEB_CANNOT_GOFORWARD:
			result = R.drawable.btn_web_forword_dis;
			break;
		case WEB_UPDATE:
			result = R.drawable.btn_web_reflash_nml;
			break;
		case WEB_INTERLOCK:
			result = R.drawable.btn_web_titleseek_nml;
			break;
		case WEB_SEARCH:
			result = R.drawable.btn_web_seek_nml;
			break;
		case WEB_CAN_GOBACK:
			result = R.drawable.btn_web_back_nml;
			break;
		case WEB_CAN_GOFORWARD:
			result = R.drawable.btn_web_forword_nml;
			break;
		case WEB_CHANGE_FULL:
			result = R.drawable.btn_web_full_nml;
			break;
		case WEB_CHANGE_HALF:
			result = R.drawable.btn_web_half_nml;
			break;
		case WEB_BOOKMARK:
			result = R.drawable.btn_web_showbookmark;
			break;
		case BML_CANNOT_BACK:
			result = R.drawable.btn_web_back_dis;
			break;
		case BML_DOWN:
			result = R.drawable.btn_bml_down_nml;
			break;
		case BML_UP:
			result = R.drawable.btn_bml_up_nml;
			break;
		case BML_OK:
			result = R.drawable.btn_bml_ok_nml;
			break;
		case BML_TENKEY:
			// In their normal state, tenkey and top use selectors; the other normal keys use plain
			// images.
			result = R.drawable.selector_bml_tenkey;
			break;
		case BML_TOP:
			result = R.drawable.selector_bml_top;
			break;
		case BML_CAN_BACK:
			result = R.drawable.btn_web_back_nml;
			break;
		case BML_DOWN_DIS:
			result = R.drawable.btn_bml_down_dis;
			break;
		case BML_UP_DIS:
			result = R.drawable.btn_bml_up_dis;
			break;
		case BML_OK_DIS:
			result = R.drawable.btn_bml_ok_dis;
			break;
		case BML_TENKEY_DIS:
			result = R.drawable.btn_bml_tenkey_dis;
			break;
		case BML_TOP_DIS:
			result = R.drawable.btn_bml_top_dis;
			break;
			
		// The _PRS codes select separate pressed-state images.
		case BML_DOWN_PRS:
			result = R.drawable.actionkey_prs_bml_down;
			break;
		case BML_UP_PRS:
			result = R.drawable.actionkey_prs_bml_up;
			break;
		case BML_OK_PRS:
			
			result = R.drawable.actionkey_prs_bml_ok;
			break;
		case BML_CAN_BACK_PRS:
			
			result = R.drawable.actionkey_prs_bml_back;
			break;
		}
		return result;
	}
}
