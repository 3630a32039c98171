/*
 * Positions a vertical split layout by moving this bar's parent LinearLayout to a computed Y
 * offset and giving its "blank" child a matching minimum height. One of the two create overloads
 * binds the instance to a screen or play activity and stores which one in activityIndex_, and the
 * position, control-key and BML-update helpers branch on that index. Every position change goes
 * through setSplitBarPosition, which derives the offset from a 16:9 height of the window's short
 * side, optionally adding the caption height. The animated variants also slide the parent with a
 * 100 ms TranslateAnimation and defer the blank resize by the same 100 ms. A touch classifies each
 * release as a click or a flick, and a click calls the switch-button hook.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * SplitBarおよびSplitLayoutの管理用クラス
 *
 */
public class SplitBar extends LinearLayout implements View.OnTouchListener {

    public static final String TAG = "StationTV";
	
	/**
	 * Values for activityIndex_; the BML-update methods treat any index other than SCREEN as the
	 * play activity.
	 */
	public static final int ACTIVITY_INDEX_SCREEN = 0;
	public static final int ACTIVITY_INDEX_PLAY = 1;
	
	/**
	 * Static LayoutParams shared by every SplitBar instance; setSplitBarPosition hands PARAM_MP_WC
	 * to both the bar and the blank view, and PARAM_0_0 collapses the bar for POS_FULL.
	 */
	public static final LayoutParams PARAM_MP_WC = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	public static final LayoutParams PARAM_0_0   = new LayoutParams(0, 0);
	public static final LayoutParams PARAM_0_MP  = new LayoutParams(0, LayoutParams.MATCH_PARENT);

	
    public Context          context_       = null;

    /**
     * Only the root passed to the matching create overload is set; the other stays null, and the
     * control-key helpers log and return when the root they need is null.
     */
    protected ScreenActivity screenRoot_   = null;
    protected PlayActivity   playRoot_     = null;
                                           
    /**
     * Stays SCREEN until a create overload sets it; setHarfPosition, setHarfPositionWithAnimation
     * and the control-key helpers branch on it.
     */
    private int		        activityIndex_        = ACTIVITY_INDEX_SCREEN;
    /**
     * Y of the last ACTION_DOWN relative to the touched view, compared with the ACTION_UP Y to
     * detect a flick of more than 50 pixels.
     */
    private float		    downY_;
    /**
     * Segment type stored by initPositionPlay and read by setHarfPosition; resetPositionPlay
     * leaves it unchanged.
     */
    private int             type_;
	
    /**
     * Constructor
     * @param context
     */
    public SplitBar(Context context) {
        super(context);
        context_ = context;
        // Sets the weight on the static PARAM_0_MP, so each construction writes to the object
        // shared by all instances; the value written is always 1.
        PARAM_0_MP.weight = 1;
        setGravity(Gravity.CENTER);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public SplitBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        context_ = context;
        PARAM_0_MP.weight = 1;
        setGravity(Gravity.CENTER);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public SplitBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        context_ = context;
        PARAM_0_MP.weight = 1;
        setGravity(Gravity.CENTER);
    }
    
    /**
     * アクションキーレイアウトの表示・非表示を制御します。
     */
    public void switchLayoutVisibility(){
    	// A missing action-key layout ends the call before the parent's animation or any
    	// visibility is touched.
    	LinearLayout object = (LinearLayout) getParent();
    	LinearLayout logLayout = (LinearLayout) getRootView().findViewById(R.id.action_key_linearlayout);
    	if(logLayout == null)
    		return;
    	// Clears a slide animation that fillAfter left on the parent, so the drawn position
    	// matches the Y that setSplitBarPosition set.
    	if(object.getAnimation() != null)
        	object.clearAnimation();

	    // Action keys are visible in portrait and removed from layout in landscape.
	    if (!Param.isLandscape(context_)){
	    	logLayout.setVisibility(View.VISIBLE);
	    }else{
	    	logLayout.setVisibility(View.GONE);
	    }
    }

    
    /**
     * スクリーン画面作成時に呼ばれます。
     * @param root
     */
    public void create(ScreenActivity root) {
    	Logger.i("SplitBar#create");
    	// The root and index are stored before positioning so the helpers below branch to the
    	// screen activity; the switch layout and button hooks run after the position is set, then
    	// action-key visibility.
    	screenRoot_ = root;
    	activityIndex_ = ACTIVITY_INDEX_SCREEN;
    	initPosition();
    	initSwitchLayout(ACTIVITY_INDEX_SCREEN);
    	setSwitchButton(ACTIVITY_INDEX_SCREEN);
    	
    	switchLayoutVisibility();
    }
    
    /**
     * 再生画面作成時に呼ばれます。
     * @param root
     */
    public void create(PlayActivity root) {
    	Logger.i("SplitBar#create");
    	playRoot_ = root;
    	activityIndex_ = ACTIVITY_INDEX_PLAY;
    	// Reads the static PlayActivity.mSegmentType and passes caption false, so only a showing
    	// caption with type 0 selects the caption position; also stores type_.
    	initPositionPlay(PlayActivity.mSegmentType, false);
    	initSwitchLayout(ACTIVITY_INDEX_PLAY);
    	setSwitchButton(ACTIVITY_INDEX_PLAY);
    	
    	switchLayoutVisibility();
    }

    /**
     * 画面サイズを取得します。
     * @return
     */
    public int getScreenHeight() {
    	// Example: a short window side of 1080 gives 1080 * 9 / 16 = 607 with integer division;
    	// setSplitBarPosition uses this whole value for POS_HARF and half of it for POS_WIDE.
    	return Param.getWindowShortLength(context_) * 9 / 16;
    }

    /**
     * 表示位置（リテラル）
     */
    public static final int POS_WIDE = 0;
    /**
     * POS_HARF_WITH_SEEKBAR shares value 2 with POS_HARF_WITH_CAPTION, so the two cannot be told
     * apart in splitBarPositionIndex_ or in any switch on it.
     */
    public static final int POS_HARF = 1;
    public static final int POS_HARF_WITH_CAPTION = 2;
    public static final int POS_HARF_WITH_SEEKBAR = 2;
    public static final int POS_FULL = 3;
    
    /**
     * 表示位置のインデックス
     */
    private int splitBarPositionIndex_ = POS_HARF;
    
    
    /**
     * 表示位置の取得メソッド
     * @return
     */
    public int getSplitBarPosition(){
    	// Returns the index last passed to setSplitBarPosition, which is stored even when that
    	// call returns early for a missing view.
    	return splitBarPositionIndex_;
    }
	
    /**
     * 字幕表示の有無に合わせて表示位置を初期化します。
     */
    public void initPosition(){
    	Logger.i("SplitBar#initPosition");
    	
        // The caption position is chosen only when captions are showing and the state is ONESEG;
        // every other case falls back to POS_HARF without animation.
        if(isCaptionShowing() && State.getSegmentState() == State.ONESEG) {
        	setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
        } else {
        	setSplitBarPosition(POS_HARF, false);
        }
        
    }
    
    public void initPositionPlay(int type, boolean caption) {
    	Logger.i("initPositionPlay type :" + type);
        // Caption position when captions show and type is 0, or whenever the caller asks for it;
        // otherwise POS_HARF.
        if(isCaptionShowing() && type == 0) {
        	setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
        } else if (caption) {
        	setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
        } else {
        	setSplitBarPosition(POS_HARF, false);
        }
        
        type_ = type;
    }
    
    /**
     * （スクリーン→再生中番組→スクリーンで）再生画面から戻る際に呼ばれます。
     */
    public void resetPosition(){
        Logger.i("SplitBar#resetPosition");
    	
        // Applies the same rule as initPosition when returning from the play screen.
        if(isCaptionShowing() && State.getSegmentState() == State.ONESEG) {
        	setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
        } else {
        	setSplitBarPosition(POS_HARF, false);
        }
    }
    
    /**
     * Same choice as initPositionPlay but keeps type_, so later setHarfPosition calls still use
     * the type from the last initPositionPlay.
     */
    public void resetPositionPlay(int type, boolean caption) {
    	Logger.i("resetPositionPlay type :" + type);
        if(isCaptionShowing() && type == 0) {
        	setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
        } else if (caption) {
        	setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
        } else {
        	setSplitBarPosition(POS_HARF, false);
        }
    }

    /**
     * 半分の画面に戻します。
     */
    private boolean mIsPosFull = false;
    /**
     * Returns at once while the latest position was POS_FULL, since mIsPosFull is true only after
     * setSplitBarPosition(POS_FULL). Otherwise the screen activity decides by caption visibility
     * and ONESEG, and the play activity by the caption argument, or by caption visibility with
     * type_ 0.
     */
    public void setHarfPosition(boolean caption) {
    	
    	if(mIsPosFull){
    		Logger.v("setHarfPosition not be done.");
    		return;
    	}
    	
    	switch(activityIndex_){
    	case ACTIVITY_INDEX_SCREEN:
            if(isCaptionShowing() && State.getSegmentState() == State.ONESEG) {
            	setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
            } else {
            	setSplitBarPosition(POS_HARF, false);
            }
            
    		break;
    		
    	case ACTIVITY_INDEX_PLAY:
    	    if (!caption) {
    	        if(isCaptionShowing() && type_ == 0) {
    	            setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
    	        } else {
    	            setSplitBarPosition(POS_HARF, false);
    	        }
    	    } else {
    	            setSplitBarPosition(POS_HARF_WITH_CAPTION, false);
    	        }
    		break;
    		
		default:
			break;
    	}
    }

    /**
     * 半分の画面に戻す際、アニメーションをつけて表示します。
     */
    private void setHarfPositionWithAnimation(){

    	int        posY          = 0;
    	// Key visibility is read before the position changes; in the play activity a visible key
    	// view selects the caption-height position.
    	boolean    keyVisible    = getCtrlKeyVisible();
    	
        if(isCaptionShowing() && State.getSegmentState() == State.ONESEG) {
            // posY is half the screen height (plus caption height), while setSplitBarPosition puts
            // the parent at the full height for POS_HARF; posY only sets how far above its final
            // place the slide starts.
            posY = getScreenHeight() / 2 + Param.getJimakuHeight(context_);
            setSplitBarPosition(POS_HARF_WITH_CAPTION, true);
        } else {
        	
        	switch(activityIndex_){
        	case ACTIVITY_INDEX_SCREEN:
                posY = getScreenHeight() / 2;
                setSplitBarPosition(POS_HARF, true);
        		break;
        		
        	case ACTIVITY_INDEX_PLAY:
        	    if (keyVisible) {
        	        posY = getScreenHeight() / 2 + Param.getJimakuHeight(context_);
        	        setSplitBarPosition(POS_HARF_WITH_CAPTION, true);
        	    } else {
        	        posY = getScreenHeight() / 2;
        	        setSplitBarPosition(POS_HARF, true);
        	    }
        		break;
        		
    		default:
    			// An unknown index gives -1, so the slide starts one pixel below the final place.
    			posY = -1;
    			break;
        	}
        }
        
        LinearLayout splitLayout = (LinearLayout)getParent();
        if(splitLayout == null){
            Logger.w("splitLayout is null.");
        	return;
        }
        
        // The parent is already at its new Y; the negative delta draws it posY pixels higher and
        // moves it down over 100 ms. Example: screen height 607 gives posY 303.
        Animation anim = createSlidBarAnimation(- posY);
        splitLayout.startAnimation(anim);
    }
    
    /**
     * ワイド画面に変更します。
     */
    public void setWidePosition(){
		// Moves without animation, then hides the control keys of the active activity.
		setSplitBarPosition(POS_WIDE, false);
		setCtrlKeyVisible(false);
    }

    /**
     * ワイド画面に変更します。
     */
    private void setWidePositionWithAnimation(){
    	
    	int showSize = 0;
    	// Slide distance follows the current position: half the screen height for POS_HARF, plus
    	// caption height for the caption position; from POS_FULL, POS_WIDE or any other index the
    	// method returns with nothing changed.
    	switch(splitBarPositionIndex_){
        case POS_HARF:
        	showSize = getScreenHeight() / 2;
    		break;
    		
        case POS_HARF_WITH_CAPTION:
        	showSize = getScreenHeight() / 2 + Param.getJimakuHeight(context_);
    		break;
    		
    	case POS_FULL:
    	case POS_WIDE:
    	default:
    		return ;
    	}

        LinearLayout splitLayout = (LinearLayout)getParent();
        if(splitLayout == null){
            Logger.w("splitLayout is null.");
        	return;
        }
        
        // Positive delta: the parent is drawn showSize pixels lower and slides up; the animation
        // starts before setSplitBarPosition moves the parent to the wide Y.
        Animation anim = createSlidBarAnimation(showSize);
        splitLayout.startAnimation(anim);
        
        // ワイド画面に変更します。
        setSplitBarPosition(POS_WIDE, false);
        setCtrlKeyVisible(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed by returning true, so the ACTION_UP that follows an ACTION_DOWN
        // reaches this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.i("SplitBar#onTouch : MotionEvent ActionDown");
                downY_ = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                Logger.i("SplitBar#onTouch : MotionEvent ActionUp");
                float y = event.getY();

                // Expects the touched view to sit inside a SplitBar whose parent is the split
                // LinearLayout.
                LinearLayout splitLayout = (LinearLayout)v.getParent().getParent();
                
                // A release outside the enclosing SplitBar's height counts as a flick, inside as a
                // click; flicks only log. Example: down at 10, up at 70 gives 60 > 50, logging
                // flickDown only if the split layout's Y equals half the screen height.
                if (y < 0 || y > ((SplitBar) v.getParent()).getHeight()) { // Flick
                    if ((y - downY_ > 50) && (splitLayout.getY() == getScreenHeight() / 2)) {
                        Logger.i("SplitBar#onTouch : flickDown");
                    } else if (downY_ - y > 50) {
                        Logger.i("SplitBar#onTouch : flickUp");
                    }
                } else { // Click
                    Logger.i("SplitBar#onTouch : click");
                    // clickSwitchButton has an empty body in this class, so here a click does
                    // nothing beyond the log.
                    clickSwitchButton(v, activityIndex_);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return true;
    }
    
    /**
     * アニメーションを作成します。
     * @param height
     * @return
     */
    private Animation createSlidBarAnimation(float height){
        /*
         * スクロールアニメーション
         * TranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta)
         * fromXDelta, fromYDeltaは始点の位置、toXDelta, toYDeltaは終端位置
         */
        Animation anim = new TranslateAnimation(0, 0, height, 0);
        // 100 ms matches the CountDownTimer in setSplitBarPosition, so the blank view resizes when
        // the slide ends.
        anim.setDuration(100);
        anim.setFillAfter(true);
        
        return anim;
    }

    /**
     * 表示位置を設定します。
     * この際、レイアウト更新を遅延させるかどうかを選択できます。
     * @param splitPosition
     * @param anim
     */
    public void setSplitBarPosition(int splitPosition, boolean anim){
    	Logger.v("setSplitBarPosition positionIndex :" + splitPosition + "; delay :" + anim);
		// Stored first, so the index changes even if a lookup below fails and the layout stays
		// where it was.
		splitBarPositionIndex_ = splitPosition;
        int     posY        = 0;
        
        int     height      = getScreenHeight();
        
        LinearLayout            slidLayout = (LinearLayout) getParent();
        if(slidLayout == null){
            Logger.w("slidLayout is null");
            return;
        }

        RelativeLayout blank = (RelativeLayout)slidLayout.findViewById(R.id.blank);
        if(blank == null){
        	Logger.w("blank is null");
        	return;
        }
        
		//位置を設定します。
		LTSplitBar splitBar = (LTSplitBar)slidLayout.findViewById(R.id.slidbar);
		if(splitBar == null){
			Logger.w("setSplitBarPosition positionIndex null");
			return;
		}

		// Reset to full width and wrapped height on every call, which undoes the zero size applied
		// for POS_FULL.
		splitBar.setLayoutParams(PARAM_MP_WC);
		
        mIsPosFull = false;
		// POS_HARF falls to default and keeps the full screen height. Example with height 607:
		// POS_FULL 0, POS_WIDE 303, POS_HARF 607, caption 607 plus the caption height.
		switch(splitPosition){
		case POS_FULL:
			mIsPosFull = true;
		    splitBar.setLayoutParams(PARAM_0_0);
			height = 0;
			break;
			
		default:
			break;

		case POS_WIDE:
			height /= 2;
			break;
			
		case POS_HARF_WITH_CAPTION:
			height += Param.getJimakuHeight(context_);
			break;
			
		}// switch
		
		
		posY = height;

		// The parent moves at once; with anim true only the blank's minimum height waits.
		slidLayout.setY(posY);

		if(anim){
			// 100ms後にレイアウトを更新します。
			final int fixedPosY = posY;
			// Set to one 100 ms interval, so onTick has nothing to do and the layout update runs
			// in onFinish.
			new CountDownTimer(100, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // fixedPosY is a final copy of posY so the anonymous timer can capture it.
                    blank.setMinimumHeight(fixedPosY);
                    slidLayout.updateViewLayout(blank, PARAM_MP_WC);
                }
            }.start();

		}else{

			// The blank child gets the same height as the parent's Y offset.
			blank.setMinimumHeight(posY);
			slidLayout.updateViewLayout(blank, PARAM_MP_WC);
		}
    }
    
    /**
     * スクリーンキーコントローラーの表示フラグを切り替えます。
     * @param visible
     */
    private void setCtrlKeyVisible(boolean visible){
    	// Looks up the key view in the active root's baseLayout_; a missing root, layout or view
    	// is only logged, and any other index does nothing.
    	switch(activityIndex_){
    	case ACTIVITY_INDEX_SCREEN:
            if(screenRoot_ != null && screenRoot_.baseLayout_ != null){
                ScreenControllerKeyView sTapView = (ScreenControllerKeyView)screenRoot_.baseLayout_.findViewById(R.id.screen_controller);
                if(sTapView == null){
                	Logger.v("screenTapView is null.");
                	return;
                }
                
                if(!visible){
                	sTapView.hide();
                }else{
                	sTapView.show();
                }
                
            }else{
            	Logger.v("object is null.");
            }
    		
    		break;
    	case ACTIVITY_INDEX_PLAY:
            if(playRoot_ != null && playRoot_.baseLayout_ != null){
                ScreenControllerKeyView pTapView = (ScreenControllerKeyView)playRoot_.baseLayout_.findViewById(R.id.screen_controller);
                if(pTapView == null){
                	Logger.v("screenTapView2 is null.");
                	return;
                }
                
                if(!visible){
                	pTapView.hide();
                }else{
                	pTapView.show();
                }
                
            }else{
            	Logger.v("object is null.");
            }
    		
    		break;
		}
    }
    
    /**
     * スクリーンキーコントローラーの表示フラグを取得します。
     * @return
     */
    private boolean getCtrlKeyVisible(){
		// Returns the key view's own visibility flag, or false when the root, its layout or the
		// view is missing or the index is unknown.
		switch(activityIndex_){
		case ACTIVITY_INDEX_SCREEN:
            if(screenRoot_ != null && screenRoot_.baseLayout_ != null){
                ScreenControllerKeyView sTapView = (ScreenControllerKeyView)screenRoot_.baseLayout_.findViewById(R.id.screen_controller);
                if(sTapView == null){
                	Logger.v("screenTapView is null.");
                	return false;
                }
                
                return sTapView.isKeyViewVisible();
                
            }else{
            	Logger.v("object is null.");
            }
			
			break;
		case ACTIVITY_INDEX_PLAY:
            if(playRoot_ != null && playRoot_.baseLayout_ != null){
                ScreenControllerKeyView pTapView = (ScreenControllerKeyView)playRoot_.baseLayout_.findViewById(R.id.screen_controller);
                if(pTapView == null){
                	Logger.v("screenTapView2 is null.");
                	return false;
                }
                
                return pTapView.isKeyViewVisible();
                
            }else{
            	Logger.v("object is null.");
            }
			
			break;
		}
		return false;
    }
    
    private boolean isCaptionShowing(){
        // Read from Param on every call rather than cached.
        return Param.isJimakuShowing(context_);
    }

    /**
     * This method, loadUrl, the operation-panel methods, setSurfaceCallback and the switch-button
     * hooks have empty bodies in this class.
     */
    public void destroy() {
    	
    };
    
    public void loadUrl(String url) { }

	public void hideOperationPanelBar() { }

	public void showOperationPanelBar() { }

    protected int getActiveIndex() {
        return activityIndex_;
    }
    
    public void setSurfaceCallback(DirectVideoView.SurfaceValidCallback callback){}

    /**
     * Sends 1 to the screen root for SCREEN and to the play root for any other index; that root
     * field is null if the matching create was never called.
     */
    protected void setBmlViewUpdateEnabled(int activityIndex) {
        Logger.d("setBmlViewUpdateEnabled : enabled");
        if (activityIndex == ACTIVITY_INDEX_SCREEN) {
            TunerServiceMessage.sendEnableBmlViewUpdate(screenRoot_, 1);
        } else {
            TunerServiceMessage.sendEnableBmlViewUpdate(playRoot_, 1);
        }
    }
    
    /**
     * Sends 0 only for ONESEG on the screen side or segment type 0 on the play side; otherwise
     * nothing is sent.
     */
    protected void setBmlViewUpdateDisabled(int activityIndex) {
        Logger.d("setBmlViewUpdateEnabled : disabled");
        if (activityIndex == ACTIVITY_INDEX_SCREEN) {
            if (State.getSegmentState() == State.ONESEG) {
                TunerServiceMessage.sendEnableBmlViewUpdate(screenRoot_, 0);
            }
        } else {
            if (PlayActivity.getmSegmentType() == 0) {
                TunerServiceMessage.sendEnableBmlViewUpdate(playRoot_, 0);
            }
        }
    }
    
	public void clickSwitchButton(View v, int activityIndex){    }
	
	public void setSwitchButton(int activityIndex) {    }
	
	public void setWebViewSizeButton(int index) {    }
	
	public void initSwitchLayout(int activityIndex) {    }
}
