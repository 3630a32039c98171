/*
 * Shows a four-page introductory walkthrough in a ViewPager, where each page animates its own
 * artwork: two bobbing balloon layers, a single bobbing balloon view, a text box that types out a
 * message, and a musical-note animation view. The pager adapter builds page views through
 * createPage. Each page is laid out in a square as wide as the window's shorter side, with
 * positions scaled from 720-pixel design coordinates. A page-change listener stops the animation
 * of the page selected before and starts the new one, and it tracks the last selection in
 * mSelectedPage. Next moves on, or on the last page finishes: it either returns result 4 to the
 * settings screen or stores the walkthrough flag, while back steps to the previous page or closes
 * on the first.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.SettingActivity;
import jp.quavirel.px02.stationtv.common.TransActivity;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

/**
 * ウォークスルーＡｃｔｉｖｉｔｙクラス。
 */
public class WalkthroughActivity extends TransActivity {
	/** ページの数 */
	private static final int PAGE_COUNT = 4;

	/** 元の背景画像の横幅 */
	private static final int BG_IMAGE_WIDTH = 720;
	/** 元の背景画像の縦幅 */
	private static final int BG_IMAGE_HEIGHT = 720;

	private static int TEXT_ANIMATION_MESSAGE = 1;	// 文字列表示処理のメッセージ番号
	private static int TEXT_ANIMATION_INTERVAL = 200;	// 文字列表示処理のメッセージ間隔（ミリ秒）
	/**
	 * With a delay count of 2 and 200 ms ticks, the white box appears on the third tick (600 ms
	 * after start) and the first character on the fourth (800 ms).
	 */
	private static int TEXT_ANIMATION_START_DELAY_COUNT = 2;	// 文字列表示処理の開始までの遅延数（カウント分）

	private PanelPagerAdapter mPagerAdapter = null;

	/**
	 * Both coordinates hold the window's shorter side, so scaleX and scaleY in the page builders
	 * are always equal; for example a 1080 px side gives 1080/720 = 1.5.
	 */
	private Point mBgImageSize = new Point();	// 背景画像のサイズ（横長縦長のサイズを設定してもどちらかの短い方の辺に合わせて正方形のサイズとする）

	// ２つのバルーンの上下移動に使う変数
	private ValueAnimator mBalloon1Animator = null;
	private ValueAnimator mBalloon2Animator = null;

	// 小さい方のバルーン用
	private Drawable mBalloon1Drawable = null;
	// 大きい方のバルーン用
	private Drawable mBalloon2Drawable = null;

	/** ２つのバルーンの座標情報 */
	private Rect mBalloon1Rect = new Rect();
	/**
	 * Resting bounds of the two balloon layers; the update listeners offset a copy on each frame,
	 * so these rects keep the unshifted position.
	 */
	private Rect mBalloon2Rect = new Rect();

	// バルーンの上下移動処理に使う変数
	private ValueAnimator mBalloon3Animator = null;
	/**
	 * Page 2 balloon image whose translationY is driven by mBalloon3Animator.
	 */
	private View mBalloon3View = null;

	// 文字列表示（文字列だけ表示）に使う変数
	private TextView mWordTextView = null;

	// 文字列表示（白い四角の背景）に使う変数
	private View mWordBgView = null;

	/** ３ページ目の表示文字列 */
	private String mWordText = null;

	/** ３ページ目表示処理の経過回数 */
	private int mTextAnimationCount = 0;

	/** ３ページ目表示処理のハンドラオブジェクト */
	private TextAnimationHandler mTextAnimationHandler = null;

	/**
	 * Gate for the page 3 ticks: stopPage3Animation clears it, so any tick that still arrives
	 * returns without reposting.
	 */
	private boolean mStartTextAnimation = false;


	/** 選択中のページ */
	private int mSelectedPage = -1;

	/**
	 * Finishes at once if another instance of this activity already exists; otherwise it hides the
	 * action bar, sizes the artwork square, builds the pager and wires the Next button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// アクティビティの多重起動のチェック
		if(AppUtility.isFoundActivityAppropriateForConditions( ClassResolver.getType(new WalkthroughActivity[0]),
				false, null, null, false)) {

			// アクティビティを表示しない
			mIsNoProcessForCreateAndDestroy = true;
			// The flag is set before this call so it is already in place when the base class's
			// creation runs.
			super.onCreate(savedInstanceState);

			finish();
			Logger.d("out: WalkthroughActivity already exists, so do nothing");
		} else {

			super.onCreate(savedInstanceState);

			// 再起動中は何もしない
			if( App.getInstance().isRestarting()){
				// While the app restarts no layout is set, so later pager lookups find nothing and
				// the page helpers return without acting.
				return;
			}

			// アクションバーの非表示
			ActionBar actionBar = getActionBar();
			if(actionBar != null) {
				actionBar.hide();
			}

			// A square the length of the shorter side fits the screen in either orientation.
			int shortLength = Param.getWindowRealShortLength( this);

			// 背景画像のサイズを設定
			mBgImageSize.set( shortLength, shortLength);

			// The layout must be set before createViewPager and the button lookup, since both
			// search it.
			setContentView(R.layout.activity_walkthrough);

			// ビューページャ
			createViewPager();

			// 「次へ」ボタン
			Button btnNext = (Button)findViewById(R.id.button_next);
			if(btnNext != null) {
				btnNext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On the last page the button ends the walkthrough; elsewhere it moves one
						// page on, and the page listener then switches animations and relabels the
						// button.
						if(isLastPage()) {
							finishWalkThrough();
						} else {
							showNextPage();
						}
					}
				});
			}
		}
	}

	/**
	 * Ends every page's animation and cancels pending text ticks, then releases whichever page
	 * views are still attached to the pager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		stopPage1Animation();
		stopPage2Animation();
		stopPage3Animation();
		stopPage4Animation();

		// ViewPager の解放処理を行う
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
		if ( viewPager != null) {
			// findViewById returns null for pages the pager has already removed.
			destroyPage1( viewPager.findViewById(R.id.view_walkthrough01_root));
			destroyPage2( viewPager.findViewById(R.id.view_walkthrough02_root));
			destroyPage3( viewPager.findViewById(R.id.view_walkthrough03_root));
			destroyPage4( viewPager.findViewById(R.id.view_walkthrough04_root));
		}
	}

	/**
	 * 現在のページを取得
	 * @return ０～３：現在のページ、-1：取得エラー
	 */
	private int getCurrentPage() {
		ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
		if(pager != null) {
			return pager.getCurrentItem();
		}
		// -1 when no pager exists, which makes both isFirstPage and isLastPage false.
		return -1;
	}

	/**
	 * 現在のページが最後かを判別
	 * @return true：最後、false：そうでない
	 */
	private boolean isLastPage() {
		return isLastPage(getCurrentPage());
	}

	/**
	 * 現在のページが最初かを判別
	 * @return true：最初、false：そうでない
	 */
	private boolean isFirstPage() {
		return (getCurrentPage() == 0) ? true : false;
	}

	/**
	 * 次のページへ移る
	 */
	private void showNextPage() {
		ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
		if(pager != null) {
			int nowPage = pager.getCurrentItem();
			// Bounded to PAGE_COUNT-1 so Next never asks for a page past the fourth.
			if(nowPage < PAGE_COUNT-1) {
				pager.setCurrentItem(nowPage + 1);
			}
		}
	}

	/**
	 * 前のページへ移る
	 */
	private void showPreviousPage() {
		ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
		if(pager != null) {
			int nowPage = pager.getCurrentItem();
			// Bounded at 0 so back never asks for a negative page.
			if(nowPage > 0) {
				pager.setCurrentItem(nowPage - 1);
			}
		}
	}

	/**
	 * アクティビティを終了する
	 */
	private void finishWalkThrough() {
		// When started from the settings screen, it only reports result code 4 and leaves the
		// stored flag alone; when started from anywhere else, it records that the walkthrough was
		// shown.
		if(isCalledFromSettingActivity()) {
			// 設定画面から呼ばれた場合
			setResult(4);
		} else {
			// ウォークスルーの表示フラグを保存する
			LTSharedPreferences.getInstance().setWalkthroughShowFlag(this, true);
		}
		finish();
	}
	/**
	 * Leaves without storing the flag or setting a result, so the walkthrough flag stays as it
	 * was.
	 */
	private void finishAndGoback() {finish();}

	/**
	 * 設定画面から呼ばれたかをチェック
	 * @return true：設定画面、false：そうでない
	 */
	private boolean isCalledFromSettingActivity() {
		// Compares the previous activity's simple class name with SettingActivity's; a null or any
		// other name yields false.
		String clsName = getPrevActivityName();
		Logger.d(clsName);
		if(clsName != null) {
			if(clsName.equals(SettingActivity.class.getSimpleName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Back walks the pages backwards and closes the activity only from the first page.
	 */
	@Override
	public void onBackPressed() {
		if(isFirstPage()) {
			// 最初ページなら、アクティビティを終了
			finishAndGoback();
		} else {
			// 最初ページでなければ、１つ前の表示にする
			showPreviousPage();
		}
	}

	/**
	 * ビューページャを生成
	 */
	private void createViewPager() {
		ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
		if(pager == null) {
			return;
		}
		// The adapter builds pages on demand through createPage and releases them through the
		// destroyPage methods.
		mPagerAdapter  = new PanelPagerAdapter(this);
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Stops the page that was selected before this change. -1 means no change has been
				// reported yet; in that state createPage1 started page 1, so it is stopped as page
				// 1.
				switch(mSelectedPage) {
				case 0:
				case -1:
					// ページ(1)を停止
					stopPage1Animation();
					break;

				case 1:
					stopPage2Animation();
					break;

				case 2:
					stopPage3Animation();
					break;

				default:
					stopPage4Animation();
					break;
				}

				// Recorded before the start switch so the next change stops this page.
				mSelectedPage = position;

				Button btnNext = (Button)findViewById(R.id.button_next);
				if(btnNext != null) {
					// The last page shows the start label, the others the next label.
					btnNext.setText(isLastPage(position)? R.string.label_general_start: R.string.label_general_next);
				}

				// Positions of 3 or more fall to the default branch, page 4.
				switch(position) {
				case 0:
					// ページ(1)を開始
					startPage1Animation();
					break;

				case 1:
					startPage2Animation();
					break;

				case 2:
					startPage3Animation();
					break;

				default:
					startPage4Animation();
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}


    /**
     * ビューページャのアイテムのビューを生成
     * @param container コンテナ
     * @param position 表示ページ（０～３）
     * @return 表示内容のビュー
     */
    private Object createPage(final ViewGroup container, final int position) {

    	// Dispatches by position to the page builders. Each builder inflates its layout, adds it
    	// to the container and returns the view itself as the page object, which isViewFromObject
    	// relies on; null means inflation failed and nothing was added.
    	final Object page;
		switch(position) {
		case 0:
			page = createPage1(container, position);
			break;

		case 1:
			page = createPage2(container, position);
			break;

		case 2:
			page = createPage3(container, position);	// 文字列表示のメッセージ
			break;

		default:
			page = createPage4(container, position);	// 音符アニメーション
			break;
		}

    	return page;
	}

    /**
     * ビューページャのアイテムのビューを生成（ページ１）
     * @param container コンテナ
     * @param position 表示ページ（０～３）
     * @return 表示内容のビュー
     */
    private Object createPage1(final ViewGroup container, final int position) {

		// ページ(1)を停止
		stopPage1Animation();

    	// The stop call above ends animators left from an earlier instance of this page before the
    	// fields below are replaced.
    	LayoutInflater inflater = LayoutInflater.from(this);
		if (inflater == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.view_walkthrough1, container, false);
		if (view == null) {
			return null;
		}

		// 縮小率
		final float scaleX = (float)mBgImageSize.x / (float)BG_IMAGE_WIDTH;
		// Design coordinates lie in a 720x720 space; at a 1080 px side each factor is 1.5, and
		// every (int) cast below truncates.
		final float scaleY = (float)mBgImageSize.y / (float)BG_IMAGE_HEIGHT;

		int x, y, width, height;

		// 背景画像
		View bgView = view.findViewById(R.id.view_bg_walkthrough);
		if((bgView != null)) {

			// The background view is forced to the square size so the layer insets, computed
			// against mBgImageSize, match its real bounds.
			bgView.setLayoutParams(new LinearLayout.LayoutParams(mBgImageSize.x, mBgImageSize.y));

			// 背景画像（レイヤーリストの各レイヤーの描画位置指定）
			LayerDrawable bgDrawable = (LayerDrawable)(bgView.getBackground());
			if(bgDrawable != null) {

				Drawable layer = null;

				// setLayerInset addresses layers by index, so the layer-list order must be
				// background 2, small balloon, large balloon, background 1 for indices 0 to 3.
				layer = bgDrawable.findDrawableByLayerId(R.id.walkthrough01_bg2);
				if(layer != null) {
					// 背景２
					x = (int)(scaleX*230);
					int inset_right = (int)(scaleX*260);
					int inset_bottom = (int)(scaleY*227);
					// Insets are distances from each edge. At 1.5 this gives left 345, top 0,
					// right 1080-345-390 = 345 and bottom 1080-340 = 740, so the layer spans x
					// 345..735 and y 0..340.
					bgDrawable.setLayerInset(0, x, 0, mBgImageSize.x-x-inset_right, mBgImageSize.y-inset_bottom);
				}

				// バルーン（小さい方）
				mBalloon1Drawable = bgDrawable.findDrawableByLayerId(R.id.walkthrough01_balloon_small);
				if(layer != null) {
					x = (int)(scaleX*282);
					y = (int)(scaleY*116);
					width = (int)(scaleX*50);
					height = (int)(scaleY*50);
					bgDrawable.setLayerInset(1, x, y, mBgImageSize.x-x-width, mBgImageSize.y-y-height);		// 小さい方のバルーン
					// At 1.5 the small balloon is 75x75 at (423,174), giving insets 423, 174, 582,
					// 831 and the resting rect (423,174)-(498,249).
					mBalloon1Rect.set(x, y, x+width, y+height);
				}

				// バルーン（大きい方）
				mBalloon2Drawable = bgDrawable.findDrawableByLayerId(R.id.walkthrough01_balloon_large);
				if(layer != null) {
					x = (int)(scaleX*362);
					y = (int)(scaleY*84);
					width = (int)(scaleX*140);
					height = (int)(scaleY*140);
					bgDrawable.setLayerInset(2, x, y, mBgImageSize.x-x-width, mBgImageSize.y-y-height);		// 大きい方のバルーン
					// At 1.5 the large balloon is 210x210 at (543,126), giving the resting rect
					// (543,126)-(753,336).
					mBalloon2Rect.set(x, y, x+width, y+height);
				}

				// 背景１
				layer = bgDrawable.findDrawableByLayerId(R.id.walkthrough01_bg1);
				if(layer != null) {
					// Background 1 fills the whole square.
					bgDrawable.setLayerInset(3, 0, 0, 0, 0);
				}


				// ２つのバルーンの上下移動（互いに逆方向に座標移動）
				int offset = (int)(scaleY * 20);
				// The two balloons move in opposite directions, -offset to +offset and +offset to
				// -offset, with periods of 4 s and 3 s, so they drift out of step.
				mBalloon1Animator = ValueAnimator.ofInt(-offset, offset);
				if(mBalloon1Animator != null) {
					mBalloon1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate( ValueAnimator animation) {
							if((mBalloon1Drawable != null) && (mBalloon1Rect != null)) {
								int value = (Integer)animation.getAnimatedValue();
								// A fresh copy is offset so mBalloon1Rect keeps the resting
								// position; setBounds moves only this layer and invalidateSelf
								// asks for a redraw.
								Rect rect = new Rect(mBalloon1Rect);
								rect.offset(0, value);
								mBalloon1Drawable.setBounds(rect);
								mBalloon1Drawable.invalidateSelf();
							}
				        }
					});
					// Infinite REVERSE repeats make the value swing back and forth instead of
					// jumping back to the start.
					mBalloon1Animator.setRepeatCount(ValueAnimator.INFINITE);
					mBalloon1Animator.setRepeatMode(ValueAnimator.REVERSE);
					mBalloon1Animator.setDuration(4000);
				}

				mBalloon2Animator = ValueAnimator.ofInt(offset, -offset);
				if(mBalloon2Animator != null) {
					mBalloon2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate( ValueAnimator animation) {
							if((mBalloon2Drawable != null) && (mBalloon2Rect != null)) {
								int value = (Integer)animation.getAnimatedValue();
								Rect rect = new Rect(mBalloon2Rect);
								rect.offset(0, value);
								mBalloon2Drawable.setBounds(rect);
								mBalloon2Drawable.invalidateSelf();
							}
				        }
					});
					mBalloon2Animator.setRepeatCount(ValueAnimator.INFINITE);
					mBalloon2Animator.setRepeatMode(ValueAnimator.REVERSE);
					mBalloon2Animator.setDuration(3000);
				}
			}
		}
		// The builder starts its own animation only before any page change has been reported;
		// after that the page listener starts it on selection.
		if(mSelectedPage == -1) {
			// 初回表示時はアニメーションを開始する
			startPage1Animation();
		}

		container.addView(view);
		return view;
	}

    /**
     * ビューページャのアイテムのビューを生成（ページ２）
     * @param container コンテナ
     * @param position 表示ページ（０～３）
     * @return 表示内容のビュー
     */
    private Object createPage2(final ViewGroup container, final int position) {

		// ページ(2)を停止
		stopPage2Animation();

    	LayoutInflater inflater = LayoutInflater.from(this);
		if (inflater == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.view_walkthrough2, container, false);
		if (view == null) {
			return null;
		}

		// 縮小率
		final float scaleX = (float)mBgImageSize.x / (float)BG_IMAGE_WIDTH;
		final float scaleY = (float)mBgImageSize.y / (float)BG_IMAGE_HEIGHT;

		int x, y, width, height;

		// 背景画像
		View bgView = view.findViewById(R.id.view_bg_walkthrough);
		if((bgView != null)) {

			bgView.setLayoutParams(new LinearLayout.LayoutParams(mBgImageSize.x, mBgImageSize.y));
		}

		mBalloon3View = view.findViewById(R.id.imageView_baloon);
		if((mBalloon3View != null)) {

			// At 1.5 the balloon is 315x315, placed at (258,456).
			width = (int)(scaleX*210);
			height = (int)(scaleY*210);
			mBalloon3View.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			x = (int)(scaleX*172);
			y = (int)(scaleY*304);
			mBalloon3View.setX(x);
			mBalloon3View.setY(y);


			// 上下移動の設定
			float offset = scaleY * 36;
			// The animated values are absolute translations centred on y, for example 402 to 510
			// at 1.5, so they replace rather than add to the translation that setY applied.
			mBalloon3Animator = ValueAnimator.ofFloat(y-offset, y+offset);
			if(mBalloon3Animator != null) {
				mBalloon3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate( ValueAnimator animation) {
						if(mBalloon3View != null) {
							float value = (Float)animation.getAnimatedValue();
							mBalloon3View.setTranslationY(value);
						}
			        }
				});
				mBalloon3Animator.setRepeatCount(ValueAnimator.INFINITE);
				mBalloon3Animator.setRepeatMode(ValueAnimator.REVERSE);
				// A 3-second sweep that reverses endlessly; only startPage2Animation starts it.
				mBalloon3Animator.setDuration(3000);
			}
		}

		container.addView(view);
		return view;
	}

    /**
     * ビューページャのアイテムのビューを生成（文字列表示のメッセージ）
     * @param container コンテナ
     * @param position 表示ページ（０～３）
     * @return 表示内容のビュー
     */
    private Object createPage3(final ViewGroup container, final int position) {

		// ページ(3)を停止
		stopPage3Animation();

    	LayoutInflater inflater = LayoutInflater.from(this);
		if (inflater == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.view_walkthrough3, container, false);
		if (view == null) {
			return null;
		}

		// 縮小率
		final float scaleX = (float)mBgImageSize.x / (float)BG_IMAGE_WIDTH;
		final float scaleY = (float)mBgImageSize.y / (float)BG_IMAGE_HEIGHT;

		int x, y, width, height;

		// 背景画像
		View bgView = view.findViewById(R.id.view_bg_walkthrough);
		if((bgView != null)) {

			bgView.setLayoutParams(new LinearLayout.LayoutParams(mBgImageSize.x, mBgImageSize.y));
		}

		mWordBgView = view.findViewById(R.id.imageView_walkthrough03_wordbg);
		if((mWordBgView != null)) {

			width = (int)(scaleX*450);
			height = (int)(scaleY*240);
			// At 1.5 the white box is 675x360 at x 405 on the top edge; it stays hidden until the
			// third text tick.
			mWordBgView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			x = (int)(scaleX*270);
			mWordBgView.setX(x);
			mWordBgView.setY(0);
			mWordBgView.setVisibility(View.INVISIBLE);
		}

		// 文字列表示（文字列だけ表示内容の設定）
		mWordText = getString(R.string.label_walkthrough03_text);

		mWordTextView = (TextView)view.findViewById(R.id.textView_walkthrough03_word);
		if((mWordTextView != null)) {

			// The text size scales too, from 28 design px to 42 px at 1.5; at that scale the text
			// box is 402x246 at (645,84).
			mWordTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, scaleX*28);	// [px]
			width = (int)(scaleX*268);
			height = (int)(scaleY*164);
			mWordTextView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			x = (int)(scaleX*430);
			mWordTextView.setX(x);
			y = (int)(scaleY*56);
			mWordTextView.setY(y);
		}


		// A new handler is made each time this page is built. The stop call at the top removed
		// pending ticks from the previous one, and ticks begin only through startPage3Animation.
		mTextAnimationHandler = new TextAnimationHandler( this);

		container.addView(view);
		return view;
	}

    /**
     * ビューページャのアイテムのビューを生成（音符アニメーション）
     * @param container コンテナ
     * @param position 表示ページ（０～３）
     * @return 表示内容のビュー
     */
    private Object createPage4(final ViewGroup container, final int position) {

		// ページ(4)を停止
		stopPage4Animation();

    	LayoutInflater inflater = LayoutInflater.from(this);
		if (inflater == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.view_walkthrough4, container, false);
		if (view == null) {
			return null;
		}

		// 縮小率
		final float scaleX = (float)mBgImageSize.x / (float)BG_IMAGE_WIDTH;
		final float scaleY = (float)mBgImageSize.y / (float)BG_IMAGE_HEIGHT;

		int x, width, height;

		// 背景画像
		View bgView = view.findViewById(R.id.view_bg_walkthrough);
		if((bgView != null)) {

			bgView.setLayoutParams(new LinearLayout.LayoutParams(mBgImageSize.x, mBgImageSize.y));
		}

		WalkthroughAnimationView musicalNote = (WalkthroughAnimationView)view.findViewById(R.id.view_musicalnote);
		if(musicalNote != null) {

			width = (int)(scaleX*228);
			height = (int)(scaleY*145);
			// At 1.5 the note view is 342x217, right-aligned at x 1080-342 = 738 on the top edge.
			musicalNote.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			x = mBgImageSize.x-width;
			musicalNote.setX(x);
			musicalNote.setY(0);
			musicalNote.create(2);		// 絵の数（２つ指定）

			width = (int)(scaleX*72);
			height = (int)(scaleY*72);
			int w, h, posX;

			posX = (int)(scaleX*-192);
			w = (int)(scaleX*147);
			h =  (int)(scaleY*60);
			// Both notes use the 72-design-pixel size (108 at 1.5) and pass posX, -192 design
			// pixels (-288 at 1.5), for both of the last two arguments; indices 0 and 1 stay below
			// the count of 2 given to create.
			musicalNote.setDrawObjectInfo(0, width, height, w, h, posX, posX);		// 音符１描画設定

			posX = (int)(scaleX*-192);
			w = (int)(scaleX*150);
			h =  (int)(scaleY*74);
			musicalNote.setDrawObjectInfo(1, width, height, w, h, posX, posX);		// 音符２描画設定
		}

		container.addView(view);
		return view;
	}


	/**
	 * 文字列表示タイマー処理
	 */
	private static class TextAnimationHandler extends Handler {
		/**
		 * Held weakly so a queued tick does not keep the activity reachable; ticks that arrive
		 * after it has been collected are dropped.
		 */
		private final WeakReference<WalkthroughActivity> mActivity;

		TextAnimationHandler( final WalkthroughActivity activity ){
			mActivity = new WeakReference<>( activity );
		}

		@Override
		public void dispatchMessage( final Message msg ){
			// Only TEXT_ANIMATION_MESSAGE is handled, and the work is done on the activity in
			// dispatchTextAnimationMessage.
			if( msg.what == TEXT_ANIMATION_MESSAGE ){

				final WalkthroughActivity activity = mActivity.get();
				if( activity != null ){
					activity.dispatchTextAnimationMessage();
				}
			}
		}
	}

	/**
	 * 文字列表示タイマー処理
	 */
	private void dispatchTextAnimationMessage() {
		// Runs one tick of the page 3 typing effect and reposts itself every 200 ms. Ticks with
		// count 0 and 1 only wait, count 2 shows the white box, and from count 3 on each tick
		// reveals more text. For text of length n, ticks stop once the count reaches n+3.
		String substrText;
		int nowLen, textLen;

		// 文字列
		if(mTextAnimationHandler == null || !mStartTextAnimation) {
			// Stopped, or page 3 was never built.
			return;		// 停止中
		}
		if(mTextAnimationCount < TEXT_ANIMATION_START_DELAY_COUNT) {
			// 文字列表示の開始の遅延処理
			mTextAnimationCount++;

			if(mTextAnimationHandler != null) {
				mTextAnimationHandler.sendEmptyMessageDelayed( TEXT_ANIMATION_MESSAGE,	// メッセージ番号
						TEXT_ANIMATION_INTERVAL);	// タイマー設定時間（ミリ秒）
			}


		} else if(mTextAnimationCount == TEXT_ANIMATION_START_DELAY_COUNT) {
			// 文字列表示の表示処理（背景を表示）
			if(mWordBgView != null) {
				mWordBgView.setVisibility(View.VISIBLE);
			}
			mTextAnimationCount++;

			if(mTextAnimationHandler != null) {
				mTextAnimationHandler.sendEmptyMessageDelayed( TEXT_ANIMATION_MESSAGE,	// メッセージ番号
						TEXT_ANIMATION_INTERVAL);	// タイマー設定時間（ミリ秒）
			}

		} else {
			// 文字列表示の表示処理（文字列を１文字ずつ表示）
			if(mWordText != null) {
				textLen = mWordText.length();
			} else {
				textLen = 0;
			}

			// 続く改行・読点・句点は一緒に表示する
			nowLen = (mTextAnimationCount-TEXT_ANIMATION_START_DELAY_COUNT)-1;

			// Empty or null text gives length 0, so nothing is shown and no tick is posted after
			// the box appears.
			if(nowLen < textLen) {
				substrText = "";
				try {
					substrText = mWordText.substring(0, nowLen+1);		// 先頭から現在位置まで切り出し
					// Newlines, ideographic commas and ideographic full stops that follow are
					// added in the same tick, and each one advances nowLen and the count. For the
					// text A, B, comma, newline, C, the tick at count 4 shows four characters and
					// leaves the count at 7, and the tick at count 7 shows all five and ends at 8.
					while(nowLen < textLen-1) {
						String nextChar = String.valueOf(mWordText.charAt(nowLen+1));
						if(!nextChar.equals("\n") && !nextChar.equals("\u3001") && !nextChar.equals("\u3002")) {
							break;
						}
						substrText += nextChar;		// 改行・読点・句点なら切り出して追加
						nowLen++;
						mTextAnimationCount++;		// 追加した分、進めておく。
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				if(mWordTextView != null) {
					mWordTextView.setText(substrText);
				}
				mTextAnimationCount++;

				// Reposts only while characters remain; reaching n+3 means the whole text is
				// shown.
				if(mTextAnimationCount < (textLen+(TEXT_ANIMATION_START_DELAY_COUNT+1))) {
					if(mTextAnimationHandler != null) {
						mTextAnimationHandler.sendEmptyMessageDelayed( TEXT_ANIMATION_MESSAGE,	// メッセージ番号
								TEXT_ANIMATION_INTERVAL);	// タイマー設定時間（ミリ秒）
					}
				}
			}
		}
	}

    /**
     * ビューページャのアイテムのビューの削除処理（ページ１）
     * @param view ビューページャのアイテムのビュー
     */
	private void destroyPage1(final View view) {
		cleanupView( view );
	}

    /**
     * ビューページャのアイテムのビューの削除処理（ページ２）
     * @param view ビューページャのアイテムのビュー
     */
	private void destroyPage2(final View view) {
		cleanupView( view );
	}

    /**
     * ビューページャのアイテムのビューの削除処理（文字列表示のメッセージ）
     * @param view ビューページャのアイテムのビュー
     */
	private void destroyPage3(final View view) {
		cleanupView( view );
	}

    /**
     * ビューページャのアイテムのビューの削除処理（音符アニメーション）
     * @param view ビューページャのアイテムのビュー
     */
	private void destroyPage4(final View view) {

		// Releases the note view found anywhere in the pager, then runs the same cleanup as the
		// other pages.
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
		if ( viewPager != null) {
			// WalkthroughAnimationView の解放処理
			WalkthroughAnimationView view_musicalnote = (WalkthroughAnimationView)viewPager.findViewById(R.id.view_musicalnote);
			if ( view_musicalnote != null) {
				view_musicalnote.destroy();
			}
		}

		cleanupView( view );
	}


	/**
	 * ページ(1)を開始
	 */
	private void startPage1Animation() {
		if(mBalloon1Animator != null) {
			mBalloon1Animator.start();
		}
		if(mBalloon2Animator != null) {
			mBalloon2Animator.start();
		}
	}

	/**
	 * ページ(2)を開始
	 */
	private void startPage2Animation() {
		if(mBalloon3Animator != null) {
			mBalloon3Animator.start();
		}
	}

	/**
	 * ページ(3)開始
	 */
	private void startPage3Animation() {
		// Restarting from count 0 replays the whole sequence: empty text, hidden box, then the two
		// delay ticks.
		mTextAnimationCount = 0;

		if(mWordTextView != null) {
			mWordTextView.setText("");
		}
		if(mWordBgView != null) {
			mWordBgView.setVisibility(View.INVISIBLE);
		}

		if(mTextAnimationHandler != null) {
			// The gate opens only when a handler exists, that is, after page 3 has been built.
			mStartTextAnimation = true;
			mTextAnimationHandler.sendEmptyMessageDelayed( TEXT_ANIMATION_MESSAGE,	// メッセージ番号
					TEXT_ANIMATION_INTERVAL);	// タイマー設定時間（ミリ秒）
		}
	}

	/**
	 * ページ(4)を開始
	 */
	private void startPage4Animation() {

		// Looks the note view up in the pager each time, so nothing happens while page 4 is not
		// instantiated.
		ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
		if ( viewPager != null) {
			// WalkthroughAnimationView のアニメーションを開始する
			WalkthroughAnimationView view_musicalnote = (WalkthroughAnimationView)viewPager.findViewById(R.id.view_musicalnote);
			if ( view_musicalnote != null) {
				view_musicalnote.startAnimation();
			}
		}
	}

	/**
	 * ページ(1)を停止
	 */
	private void stopPage1Animation() {
		// アニメーションを停止
		if(mBalloon1Animator != null) {
			// Called both on page changes and before createPage1 replaces these fields, so no old
			// balloon animator keeps repeating.
			mBalloon1Animator.end();
		}
		if(mBalloon2Animator != null) {
			mBalloon2Animator.end();
		}
	}

	/**
	 * ページ(2)を停止
	 */
	private void stopPage2Animation() {
		if(mBalloon3Animator != null) {
			mBalloon3Animator.end();
		}
	}

	/**
	 * ページ(3)停止
	 */
	private void stopPage3Animation() {
		// Removing queued ticks stops the chain, and clearing the gate makes any tick that still
		// arrives return without reposting.
		mStartTextAnimation = false;
		if(mTextAnimationHandler != null) {
			mTextAnimationHandler.removeMessages(TEXT_ANIMATION_MESSAGE);
		}
	}

	/**
	 * ページ(4)を停止
	 */
	private void stopPage4Animation() {

		ViewPager viewPager = (ViewPager)findViewById(R.id.viewpager);
		if ( viewPager != null) {
			// WalkthroughAnimationView のアニメーションを停止する
			WalkthroughAnimationView view_musicalnote = (WalkthroughAnimationView)viewPager.findViewById(R.id.view_musicalnote);
			if ( view_musicalnote != null) {
				view_musicalnote.stopAnimation();
			}
		}
	}


	/**
	 * Static helper for any activity that requests sensor-driven portrait and logs, rather than
	 * throws, an IllegalStateException from the platform; a null activity is ignored.
	 */
	public static void setPortrait(Activity activity){
		if(activity == null) {
			return;
		}
		try {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} catch(IllegalStateException e) {
			Logger.w("setRequestedOrientation e = " + e);
		}
	}

	/**
	 * 最後のページかどうかを調べる。
	 * @param position 位置番号
	 * @return true：最後のページ、false：最後のページでない
	 */
	private boolean isLastPage(final int position) {
		// Positions at or beyond 3 count as last; the -1 from getCurrentPage does not.
		if(position >= PAGE_COUNT-1) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Serves the four pages by delegating to the activity's builders and destroy methods; each
	 * page object is the page's root view.
	 */
	private class PanelPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
		public PanelPagerAdapter(Context context) {
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			return createPage(container, position);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			// Each page is its own key, so a view matches only the object it was returned as.
			return view.equals(object);
		}

		@Override
		public void destroyItem(final ViewGroup  container, final int position, final Object object) {
			// Per-page release runs before the view leaves the container; positions 3 and above
			// use page 4's release.
			switch(position) {
			case 0:
				destroyPage1((View)object);
				break;

			case 1:
				destroyPage2((View)object);
				break;

			case 2:
				destroyPage3((View)object);
				break;

			default:
				destroyPage4((View)object);
				break;
			}
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		/**
		 * POSITION_NONE tells ViewPager that every page has changed, so a data-set change rebuilds
		 * all pages through destroyItem and instantiateItem.
		 */
		@Override
		public int getItemPosition( final Object object ){
			// 更新のための処理
			return PagerAdapter.POSITION_NONE;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
		}
	}

}
