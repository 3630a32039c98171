/*
 * Animates a row of note bitmaps that slide across the view one after another, driven by one
 * ValueAnimator that repeats forever and reverses direction. create(count) loads both bitmaps,
 * builds count entries and the animator. setDrawObjectInfo must then give each entry its size,
 * start point and travel distance. startAnimation resets the entries and starts the animator after
 * a delay. destroy ends the animator, recycles the bitmaps and clears the list.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class WalkthroughAnimationView extends View {
	
	/**
	 * Offset in animator value between consecutive entries; entry i starts moving once the value
	 * reaches 0.3 × i.
	 */
	private static final float START_TRANSLATE_DELAY = 0.3f;
	/**
	 * Length of one pass over the whole value range, in milliseconds.
	 */
	private static final int ANIMATIUON_DURATION = 1600;
	private static final int START_ANIMATION_DELAY = 400;
	
	private Bitmap mSmallMusicalNote = null;
	private Bitmap mLargeMusicalNote = null;
	
	private final ArrayList<DrawObject> mObjList = new ArrayList<DrawObject>();
	
	private ValueAnimator mAnimation     = null;
	
	
	public WalkthroughAnimationView(Context context) {
		super(context);
	}

	public WalkthroughAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WalkthroughAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas == null) {
			return;
		}
		
		// Both bitmaps are null before create and after destroy, so nothing is drawn then.
		if ( (mSmallMusicalNote == null) || (mLargeMusicalNote == null) ) {
			// not initialized...
			return;
		}
		if (mObjList == null) {
			return;
		}
		
		int objSize = mObjList.size();
		int viewX = canvas.getWidth();
		int viewY = canvas.getHeight();
		for (int i=0; i<objSize; i++) {
			final DrawObject obj = mObjList.get(i);
			if (obj == null) {
				continue;
			}
			final Rect rect = obj.getDestRect();
			if (!isInRect(rect, viewX, viewY)) {
				continue;
			}
			// Even indices use the large note and odd indices the small one.
			if ((i % 2) == 0) {
				canvas.drawBitmap(mLargeMusicalNote, null, rect, null);
			} else {
				canvas.drawBitmap(mSmallMusicalNote, null, rect, null);
			}
		}
	}
	
	
	/**
	 * Returns false for null (a hidden entry) or for a rect that starts at or past both the right
	 * and bottom edges; otherwise it returns true when the right or bottom edge is above zero.
	 * Example, 100×100 view: rect (120,50,140,70) returns true because its top is below 100.
	 */
	private boolean isInRect(Rect r, int rectX, int rectY) {
		if (r == null) {
			return false;
		}
		if ( (r.left >= rectX) && (r.top >= rectY) ) {
			return false;
		}
		if ( (r.right > 0) || (r.bottom > 0)) {
			return true;
		}
		
		return false;
	}
	
	
	public void create(int count) {
		// Frees earlier bitmaps and entries first, so a second call replaces them rather than
		// adding more.
		destroy();
		
		// initialize drawable objects
		mSmallMusicalNote = BitmapFactory.decodeResource(getResources(), R.drawable.walkthrough04_onpu2);
		mLargeMusicalNote = BitmapFactory.decodeResource(getResources(), R.drawable.walkthrough04_onpu1);
		
		for (int i=0; i<count; i++) {
			DrawObject obj = new DrawObject();
			mObjList.add(obj);
		}
		
		// Each entry gets a full 0 to 1 ratio window after its offset. For count 3 the range is 0
		// to 1.6, so entry 2 peaks at ratio 1 while entry 0 peaks at 1.6.
		mAnimation = ValueAnimator.ofFloat(0, 1.0f + (float)(count-1) * START_TRANSLATE_DELAY);
		
		if(mAnimation != null) {
			mAnimation.setDuration(ANIMATIUON_DURATION);
			mAnimation.setRepeatCount(ValueAnimator.INFINITE);
			mAnimation.setRepeatMode(ValueAnimator.REVERSE);
			mAnimation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// do nothing.
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
					// Each change of direction hides every entry and puts it back at its start, so
					// the entries reappear one at a time.
					resetPosition(); // reset position
					invalidate(); // redraw
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					// do nothing.
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					// do nothing.
				}
				
			});
			
			mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float value = (Float) animation.getAnimatedValue();
					final int objCount = mObjList.size();
					// The entry whose window the value is in; at 0.65 this is 2. An entry turns
					// visible only on an update where this equals its index.
					final int visibleDrawableIndex = (int) ( value / START_TRANSLATE_DELAY );
					for (int i=0; i<objCount; i++) {
						final DrawObject obj = mObjList.get(i);
						if(obj == null) {
							continue;
						}
						if (i == visibleDrawableIndex) {
							obj.setVisible(true);
						}
						// The ratio is the value minus this entry's offset; hidden entries ignore
						// it.
						obj.setTranslateValue(value - (START_TRANSLATE_DELAY * (float)i));
					}
					
					invalidate(); // redraw
				}
			});
		}
	}
	
	public void destroy() {
		stopAnimation();
		
		if(mSmallMusicalNote != null) {
			mSmallMusicalNote.recycle();
			mSmallMusicalNote = null;
		}
		if(mLargeMusicalNote != null) {
			mLargeMusicalNote.recycle();
			mLargeMusicalNote = null;
		}
		mObjList.clear();
	}
	
	
	private class DrawObject {
		private int mCurrentX;
		private int mCurrentY;
		private int mWidth;
		private int mHeight;
		
		private int mStartX;
		private int mStartY;
		private int mDX;
		private int mDY;
		
		private boolean mVisible;
		
		public DrawObject() {
			mCurrentX = 0;
			mCurrentY = 0;
			
			mWidth = 0;
			mHeight = 0;
			
			mStartX = 0;
			mStartY = 0;
			mDX = 0;
			mDY = 0;
			
			mVisible = false;
		}
		
		public Rect getDestRect() {
			if(mVisible == false) {
				return null;
			}
			return new Rect(mCurrentX, mCurrentY, mCurrentX + mWidth, mCurrentY + mHeight);
		}

		public void setSize(int width, int height) {
			mWidth = width;
			mHeight = height;
		}
		
		public void setPosition(int x, int y) {
			mStartX = x;
			mCurrentX = x;
			mStartY = y;
			mCurrentY = y;
		}
		
		public void resetPosition() {
			mCurrentX = mStartX;
			mCurrentY = mStartY;
		}
		
		public void setTranslateValue(float ratio) {
			if(mVisible == false) {
				return;
			}
			// Example: start (10,20), distance (100,0) and ratio 0.5 give (60,20).
			mCurrentX = mStartX + (int)((float)mDX * ratio);
			mCurrentY = mStartY + (int)((float)mDY * ratio);
		}
		
		public void setTranslateDistance(int dx , int dy) {
			mDX = dx;
			mDY = dy;
		}
		
		public void setVisible(boolean visible) {
			mVisible = visible;
		}
	}
	
	/**
	 * For an index outside the list, prints the stack trace and returns null, so setDrawObjectInfo
	 * then does nothing.
	 */
	private DrawObject getDrawObject(int index) {
		DrawObject obj = null;
		try {
			obj = mObjList.get(index);
		} catch (IndexOutOfBoundsException exception) {
			exception.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Has effect only after create has built the entries; the start point also becomes the current
	 * position.
	 */
	public void setDrawObjectInfo(int index, int sizeWidth, int sizeHeight, int startX, int startY, int translateWidth, int translateHeight) {
		DrawObject obj = getDrawObject(index);
		if (obj == null) {
			return;
		}
		obj.setSize(sizeWidth, sizeHeight);
		obj.setPosition(startX, startY);
		obj.setTranslateDistance(translateWidth, translateHeight);
	}
	
	private void resetPosition() {
		int size = mObjList.size();
		for (int i=0; i<size; i++) {
			DrawObject obj = mObjList.get(i);
			if(obj != null) {
				obj.setVisible(false);
				obj.resetPosition();
			}
		}
	}
	
	public void startAnimation() {
		stopAnimation();
		
		// Entries are hidden and moved back to their start points before the delayed start, so the
		// first frame begins from there.
		resetPosition();
		invalidate(); // redraw
		
		if(mAnimation != null) {
			mAnimation.setStartDelay(START_ANIMATION_DELAY);
			mAnimation.start();
		}
	}
	
	public void stopAnimation() {
		if(mAnimation != null) {
			mAnimation.end();
		}
	}
	
}
