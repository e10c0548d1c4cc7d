/*
 * Shows a view as a floating window-manager overlay that the user can drag by registered handles,
 * and swaps it for a left or right pinned view when it is dragged past a screen edge. show() adds
 * a 1x1 helper view that catches configuration changes, then attaches the content view.
 * setCurrentView swaps which of the content, left-pinned or right-pinned view is attached, and
 * that view's layout params hold the live position. Touch listeners on drag handles and pinned
 * views feed dragTo, which clamps or pins, and processRemoveOverlay, which drives the
 * CancelOverlay remove target. Listener callbacks are posted to the main looper, except onPreHide,
 * which runs inline.
 */
package com.welnodor.taflib.ui.components.overlayor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.welnodor.taflib.Gtaf;
import com.welnodor.taflib.helpers.DisplayHelper;
import com.welnodor.taflib.helpers.ViewHelper;
import com.welnodor.taflib.types.Size;
import com.welnodor.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class can be used to make <b>draggable</b>
 * views which can also be <b>unpinned</b> from the
 * side.
 */
public class Overlayor {
	/**
	 * The context used to reach the window manager.
	 */
	protected Context mContext;
	/**
	 * Window manager used to add the overlay view.
	 */
	private WindowManager mWinManager;
	/**
	 * Parameters used to add the 
	 * overlay to the window manager.
	 */
	private WindowManager.LayoutParams mOverlayLayoutParams;
	/**
	 * Copied from the initial overlay params in initWinManager and used only to add the
	 * ConfigChangeView, so the flag, size and position changes show() makes to
	 * mOverlayLayoutParams do not affect it.
	 */
	private WindowManager.LayoutParams mHelperOverlayLayoutParams;
	/**
	 * The main content view of the overlay.
	 */
	private ViewGroup mContentView;
	/**
	 * Indicates that the overlay view is currently 
	 * dragged by the user.
	 */
	private volatile boolean mIsDragging = false;
	/**
	 * Set by pin(); unpin() clears them only inside its post-layout task, so isPinned() stays true
	 * until the content view has been laid out again.
	 */
	private boolean mIsLeftPinned;
	private boolean mIsRightPinned;
	/**
	 * Both enable flags default to false, so dragging past an edge only clamps until pinning is
	 * enabled.
	 */
	private boolean mEnableRightPinning;
	private boolean mEnableLeftPinning;
	private volatile boolean mIsVisible = false;
	private boolean mEnableFullscreen;
	/**
	 * Pinned views stand in for the content view while pinned; their touches go to
	 * mUnpinTouchListener.
	 */
	private View mRightPinnedView;
	private View mLeftPinnedView;
	private boolean mEnableRemoveOverlay;
	private CancelOverlay mRemoveOverlay;
	/**
	 * Fraction of the current view's width that must be pushed past the edge before dragTo pins
	 * instead of clamping.
	 */
	float mLeftPinSensitivity;
	float mRightPinSensitivity;
	boolean mEnableFocus;
	private View.OnTouchListener mPinnedViewTouchListener;
	/**
	 * init() subtracts 2 from the raw width, while onScreenRotation() stores the raw width
	 * unchanged.
	 */
	int mScreenRawWidth;
	int mScreenRawHeight;
	/**
	 * Offset between the touch point and the window origin at ACTION_DOWN. dragTo subtracts it so
	 * the view keeps its grab point, and it is zeroed for moveTo so coordinates are taken as
	 * absolute.
	 */
	private int mStartDraggingX;
	private int mStartDraggingY;
	/**
	 * Values accepted by pin(int).
	 */
	private static int PIN_LEFT = 0;
	private static int PIN_RIGHT = 1;
	private static final String TAG = "Overlayor";
	private List<View> mDragHandles;
	/**
	 * The current view which is shown by the overlay.
	 */
	private View mCurrentView;
	/**
	 * 1x1 window used only to receive configuration changes while the overlay is shown.
	 */
	private ConfigChangeView mConfigChangeView;
	/**
	 * Bound to the main looper; all posted listener callbacks run there.
	 */
	private Handler mUiHandler;
	private DragOnTouchListener mDragOnTouchListener;
	private UnpinTouchListener mUnpinTouchListener;
	private boolean mIsPinViewMoved;
	private WeakArrayList<OverlayorListener> mOverlayorListeners;
	private static class UnpinListener implements View.OnClickListener {
		WeakReference<Overlayor> outerPtr;
		public UnpinListener(Overlayor outer) {
			this.outerPtr = new WeakReference<>(outer);
		}
		@Override
		public void onClick(View view) {
			Overlayor outer = outerPtr.get();
		}
	}
	/**
	 * Handles touches on pinned views. A release after a mostly horizontal gesture unpins or flips
	 * sides, and every event is also forwarded to the user's pinned-view listener and to the drag
	 * listener.
	 */
	private static class UnpinTouchListener implements View.OnTouchListener {
		/**
		 * Holds the Overlayor through a weak reference; once it has been collected, touches are
		 * ignored.
		 */
		WeakReference<Overlayor> outerPtr;
		public UnpinTouchListener(Overlayor outer) {
			this.outerPtr = new WeakReference<>(outer);
		}
		boolean mIsDown = false;
		boolean mMoved = false;
		int mStartX = 0;
		int mStartY = 0;
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			Overlayor outer = outerPtr.get();
			if (outer == null) {
				return false;
			}
			// Remove-target tracking runs before the visibility check, so it sees every event,
			// including those arriving after hide().
			outer.processRemoveOverlay(motionEvent);
			if (!outer.isVisible()) {
				return false;
			}
			int x = (int)motionEvent.getRawX();
			int y = (int)motionEvent.getRawY();
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				mStartX = x;
				mStartY = y;
				mIsDown = true;
				mMoved = false;
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP 
					|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

				if (mIsDown) {
					// Distances are absolute, so direction does not matter; a plain tap gives dx =
					// dy = 0.
					int dx = Math.abs(Math.abs(mStartX) - Math.abs(x));
					int dy = Math.abs(Math.abs(mStartY) - Math.abs(y));
					Size screenSize = DisplayHelper.getScreenSize(outer.mContext);
					// The gesture counts when dy is at most three times dx. A tap (0, 0) passes
					// and unpins. On a 1080 px wide screen, dx 100 with dy 250 passes (250 <= 300)
					// and unpins because 100 < 540, while dx 600 with dy 100 flips the view to the
					// other side.
					if (dy <= dx * 3) {
						if (dx < screenSize.width / 2) {
							outer.unpin();
						} else {
							// A long swipe moves the pinned view to the opposite edge.
							if (outer.mIsRightPinned) {
								outer.pin(PIN_LEFT);
							} else {
								outer.pin(PIN_RIGHT);
							}
						}
					}
				}
				// Cleared on every release, so a later UP without a matching DOWN does nothing.
				mIsDown = false;
			}
			if (outer.mPinnedViewTouchListener != null) {
				outer.mPinnedViewTouchListener.onTouch(view, motionEvent);
			}
			//Process drag...
			outer.mDragOnTouchListener.onTouch(view, motionEvent);
			// Returning false leaves the event to the view's own handling, which the click
			// listeners set on pinned views rely on.
			return false;
		}
	}
	/**
	 * Drags the current view while a touch that began on a drag handle or pinned view moves.
	 */
	private static class DragOnTouchListener implements View.OnTouchListener {
		WeakReference<Overlayor> outerPtr;
		boolean mIsDown = false;
		/**
		 * When false, move events are ignored but DOWN and UP are still tracked.
		 */
		boolean mEnabled = true;
		public DragOnTouchListener(Overlayor outer) {
			this.outerPtr = new WeakReference<>(outer);
		}
		public void enable(boolean enable) {
			this.mEnabled = enable;
		}
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			Overlayor outer = outerPtr.get();
			if (outer == null) {
				return false;
			}
			// A pinned view's events have had remove tracking in the unpin listener already.
			if (view != outer.mLeftPinnedView && view != outer.mRightPinnedView) {
				outer.processRemoveOverlay(motionEvent);
			}
			if (!outer.isVisible()) {
				return false;
			}
			int x = (int)motionEvent.getRawX();
			int y = (int)motionEvent.getRawY();
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				// The current view was added through the window manager, so its params are
				// WindowManager.LayoutParams.
				WindowManager.LayoutParams param = (WindowManager.LayoutParams) outer.mCurrentView.getLayoutParams();
				// Example: window x 250, touch at raw x 300 gives offset 50; a later move to 400
				// makes dragTo place the window at 350.
				outer.mStartDraggingX = x - param.x;
				outer.mStartDraggingY = y - param.y;
				mIsDown = true;
			} else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				mIsDown = false;
				// Position listeners hear about a drag once, on release, not on every move.
				outer.notifyOnPositionChangedListeners();
			} else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				// Move events only drag after this listener has seen the DOWN.
				if (mIsDown && mEnabled) {
					outer.onDrag(view, x, y);
				}
			}
			return false;
		}
	}
	/**
	 * Invisible helper view whose only job is to forward onConfigurationChanged to
	 * onScreenRotation().
	 */
	static class ConfigChangeView extends View {
		private Overlayor mOverlayor;
		public ConfigChangeView(Context context, Overlayor overlayor) {
			super(context);
			mOverlayor = overlayor;
			setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;
				}
			});
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			mOverlayor.onScreenRotation();
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Always measures as 1x1 px, whatever the window asks for.
			super.onMeasure(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
		}
	}
	/**
	 * Creates an overlayor using the given context.
	 * @param context
	 */
	public Overlayor(Context context) {
		mContext = context;
		// init() must run after mContext is set, since it reads screen size and builds views from
		// it.
		init();
		initWinManager();
	}
	/**
	 * Builds the overlay params. TYPE_APPLICATION_OVERLAY is required from Android O; older
	 * releases use TYPE_PHONE.
	 */
	public void initWinManager() {
		mOverlayLayoutParams = new LayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mOverlayLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			mOverlayLayoutParams.type = LayoutParams.TYPE_PHONE;
		}
		mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
		mOverlayLayoutParams.width = LayoutParams.WRAP_CONTENT;
		mOverlayLayoutParams.height = LayoutParams.WRAP_CONTENT;
		// Not focusable, so keys stay with the app below; not touch modal, so touches outside the
		// overlay reach the windows beneath.
		mOverlayLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Top-left gravity makes params.x and params.y offsets from the screen's top-left corner.
		mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mOverlayLayoutParams.x = 0;
		mOverlayLayoutParams.y = 0;
		mHelperOverlayLayoutParams = new LayoutParams();
		mHelperOverlayLayoutParams.copyFrom(mOverlayLayoutParams);
	}

	private void init() {
		mIsVisible = false;
		mEnableRightPinning = false;
		mIsLeftPinned = false;
		mIsRightPinned = false;
		mOverlayorListeners = new WeakArrayList<>();
		mUnpinTouchListener = new UnpinTouchListener(this);
		mDragOnTouchListener = new DragOnTouchListener(this);
		mScreenRawWidth = Gtaf.getScreenRawWidth(mContext) - 2;
		mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);
		mLeftPinSensitivity = 0.1f;
		mRightPinSensitivity = 0.1f;
		mIsPinViewMoved = false;
		mDragHandles = new ArrayList<>();
		mEnableFullscreen = false;
		mEnableRemoveOverlay = false;
		mEnableFocus = false;
		// The helper view, remove target and handler are created once and reused across every
		// show/hide cycle.
		mConfigChangeView = new ConfigChangeView(mContext, this);
		mRemoveOverlay = new CancelOverlay(mContext);
		mUiHandler = new Handler(Looper.getMainLooper());
	}
	public void enableFocus(boolean enable) {
		mEnableFocus = enable;
	}
	synchronized
	public boolean isVisible() {
		return mIsVisible;
	}
	public void enableRemoveOverlay(boolean enable) {
		mEnableRemoveOverlay = enable;
	}
	public void enableFullscreen(boolean enable) {
		mEnableFullscreen = enable;
	}
	synchronized 
	public void pin() {
		// Side is chosen by shouldPinOnRight from the current view's horizontal centre.
		if (mIsVisible) {
			if (shouldPinOnRight()) {
				pin(PIN_RIGHT);
			} else {
				pin(PIN_LEFT);
			}
		}
	}
	synchronized 
	public boolean isPinned() {
		return mIsLeftPinned || mIsRightPinned;
	}
	public void setLeftPinSensitivity(float leftPinSensitivity) {
		mLeftPinSensitivity = leftPinSensitivity;
	}
	public void setRightPinSensitivity(float rightPinSensitivity) {
		mRightPinSensitivity = rightPinSensitivity;
	}
	synchronized 
	public void setContentView(ViewGroup contentView) {
		mContentView = contentView;
		// While pinned or hidden, the new content view is only stored; show() or unpin() attaches
		// it later.
		if (mIsVisible && !isPinned()) {
			setCurrentView(mContentView);
		}
	}
	public void setDragHandles(List<View> dragHandles) {
		// Old handles lose their listener before the list is replaced; the given list is copied,
		// not kept.
		unsetupDragHandles();
		mDragHandles.clear();
		if (dragHandles != null) {
			mDragHandles.addAll(dragHandles);
		}
		// Only attached while visible, because show() attaches the handles itself.
		if (mIsVisible) {
			setupDragHandles();
		}
	}
	public void setPinnedViewTouchListener(View.OnTouchListener listener) {
		mPinnedViewTouchListener = listener;
	}
	public void setLeftPinnedView(View view) {
		mLeftPinnedView = view;
		// The view must not be null, because listeners are set on it directly.
		mLeftPinnedView.setOnTouchListener(mUnpinTouchListener);
		// An empty click listener makes the view clickable, so it keeps receiving the MOVE and UP
		// events of a gesture whose DOWN the touch listener did not consume.
		mLeftPinnedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}
	public void setRightPinnedView(View view) {
		mRightPinnedView = view;
		mRightPinnedView.setOnTouchListener(mUnpinTouchListener);
		mRightPinnedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}
	public void enableRightPinning(boolean enable) {
		mEnableRightPinning = enable;
	}
	public void enableLeftPinning(boolean enable) {
		mEnableLeftPinning = enable;
	}
	/**
	 * Shows the content view as an overlay
	 * at the given position.
	 */
	synchronized
	public void show(final int x, final int y) {
		// Calling show() again while visible does nothing; a missing content view throws.
		if (!mIsVisible) {
			if (mContentView == null) {
				throw new RuntimeException("Content view null cannot be null");
			}
			resetParams();
			setupDragHandles();
			// With focus enabled, FLAG_NOT_FOCUSABLE is dropped so the overlay can take input
			// focus.
			if (mEnableFocus) {
				mOverlayLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
			} else {
				mOverlayLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			}
			if (mEnableFullscreen) {
				mOverlayLayoutParams.width = LayoutParams.MATCH_PARENT;
				mOverlayLayoutParams.height = LayoutParams.MATCH_PARENT;
			} else {
				mOverlayLayoutParams.width = LayoutParams.WRAP_CONTENT;
				mOverlayLayoutParams.height = LayoutParams.WRAP_CONTENT;
			}
			mOverlayLayoutParams.x = x;
			mOverlayLayoutParams.y = y;
			// Registered before the view is added, so onViewLoaded runs after the first layout,
			// when the view's size is known and it can be clamped on screen.
			ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
				@Override
				public void run() {
					Overlayor.this.onViewLoaded();
				}
			});
			mWinManager.addView(mConfigChangeView, mHelperOverlayLayoutParams);
			setCurrentView(mContentView);  
			mIsVisible = true;
			notifyOnShowListeners();
		}
	}
	synchronized
	public void hide() {
		if (mIsVisible) {
			// Pre-hide listeners run inline while the view is still attached; the other hide
			// callbacks are posted and run later.
			notifyOnPreHideListeners();
			if (mRemoveOverlay.isShowing()) {
				mRemoveOverlay.hide();
			}
			mWinManager.removeView(mConfigChangeView);
			// Passing null detaches the current view without attaching another.
			setCurrentView(null);
			notifyOnHideListeners();
			unsetupDragHandles();
			mIsVisible = false;
			notifyOnPostHideListeners();
		}
	}
	synchronized
	public void onScreenRotation() {
		mScreenRawWidth = Gtaf.getScreenRawWidth(mContext);
		mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);
		if (mIsVisible) {
			int x = 0;
			int y = 0;
			if (mIsRightPinned) {
				// dragTo does not re-pin here, because the right-pinned flag is already set.
				x = mScreenRawWidth - mCurrentView.getWidth();
				y = getPosition().y;
				dragTo(x, y);
			} else if (mIsLeftPinned) {
				x = 0;
				y = getPosition().y;
				dragTo(x, y);
			}
			notifyOnScreenRotationListeners();
		}
	}
	synchronized
	public void release() {
		// Hides first so the views are detached before the references to them are dropped.
		if (mIsVisible) {
			hide();
		}
		mContentView = null;
		if (mRightPinnedView != null) {
			mRightPinnedView.setOnClickListener(null);
		}
		mRightPinnedView = null;
		if (mLeftPinnedView != null) {
			mLeftPinnedView.setOnClickListener(null);
		}
		mLeftPinnedView = null;
		for(View v : mDragHandles) {
			v.setOnTouchListener(null);
		}
		mDragHandles.clear();
	}
	/**
	 * Runs once the content view has been laid out and moves it back on screen if clampPosition
	 * changed the point.
	 */
	private void onViewLoaded() {
		final Point p = getPosition();
		if (p != null) {
			if (clampPosition(p)) {
				dragTo(p.x, p.y);
			}
		}
		notifyViewLoadedListeners();
	}
	synchronized
	private void onDrag(View view, int x, int y) {
		// Ignores moves while the touched view is not shown.
		if (view.isShown()) {
			dragTo(x, y);
		}
	}
	/**
	 * DOWN shows the remove target when enabled. MOVE turns its hover state on while the raw touch
	 * point lies inside its bounds. UP, OUTSIDE or CANCEL reports a removal if it was hovered and
	 * otherwise hides it.
	 */
	private void processRemoveOverlay(MotionEvent motionEvent) {
		int x = (int)motionEvent.getRawX();
		int y = (int)motionEvent.getRawY();
		if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (mEnableRemoveOverlay) {
				mRemoveOverlay.show();
			}
		} else if(motionEvent.getAction() == MotionEvent.ACTION_UP 
				|| motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE 
					|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			if (!mRemoveOverlay.isShowing()) {
				return;
			}
			if (mRemoveOverlay.isHoveringStateEnabled()) {
				// The remove target is not hidden on this path.
				notifyOnRemoveListeners();
			} else {
				mRemoveOverlay.hide();
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			if (!mRemoveOverlay.isShowing()) {
				return;
			}
			if (mRemoveOverlay.getBounds().contains(x, y)) {
				mRemoveOverlay.enableHoverState(true);
			} else {
				mRemoveOverlay.enableHoverState(false);
			}
		}
	}
	/**
	 * Clears pin and drag state before each show.
	 */
	private void resetParams() {
		mIsRightPinned = false;
		mIsLeftPinned = false;
		mIsDragging = false;
		mIsPinViewMoved = false;
		mStartDraggingX = 0;
		mStartDraggingY = 0;
	}
	private void unsetupDragHandles() {
		for(View dragHandle : mDragHandles) {
			dragHandle.setOnTouchListener(null);
		}
	}
	private void setupDragHandles() {
		if (mDragHandles != null) {
			for(View dragHandle : mDragHandles) {
				dragHandle.setClickable(true);
				dragHandle.setOnTouchListener(mDragOnTouchListener);
			}
		}
		if (mRightPinnedView != null) {
			mRightPinnedView.setClickable(true);
		}
		if (mLeftPinnedView != null) {
			mLeftPinnedView.setClickable(true);
		}
	}
	/**
	 * Puts the current view back within the screen: x below 0 becomes 0, x beyond the width snaps
	 * to the right edge, and y beyond the height snaps to the bottom.
	 */
	public void resetTouchDrag() {
		mIsDragging = false;
		mStartDraggingX = 0;
		mStartDraggingY = 0;
		if (!mIsVisible || mCurrentView == null) {
			return ;
		}
		WindowManager.LayoutParams param = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();
		int x = param.x;
		int y = param.y;
		if (x < 0) {
			x = 0;
		} else if (x > mScreenRawWidth) {
			x = mScreenRawWidth - mCurrentView.getWidth();
		}
		if (y > mScreenRawHeight) {
			y = mScreenRawHeight - mCurrentView.getHeight();
		}
		param.x = x;
		param.y = y;
		mWinManager.updateViewLayout(mCurrentView, param);
	}
	private void setCurrentView(View v) {
		// The previous view is removed before the new one is added, so at most one of the three
		// views is attached.
		if (mCurrentView != null) {
			mWinManager.removeView(mCurrentView);
		}
		if (v != null) {
			mWinManager.addView(v, mOverlayLayoutParams);
		}
		mCurrentView = v;
		// Listeners receive true only while the content view itself is attached.
		notifyOnContentViewVisibilityListeners(mCurrentView == mContentView);
	}
	/**
	 * Pins the view to the left (0)
	 * or right (1).
	 * @param pinWhere
	 */
	synchronized 
	public void pin(int pinWhere) {
		// Does nothing while hidden; a value other than PIN_LEFT or PIN_RIGHT only clears both
		// pinned flags.
		if (mIsVisible) {
			if (mRemoveOverlay.isShowing()) {
				mRemoveOverlay.hide();
			}
			// Read before the swap, so it is the position of the view being replaced.
			Point p = getPosition();
			mIsLeftPinned = false;
			mIsRightPinned = false;
			if (pinWhere == PIN_LEFT) {
				// The vertical centre of the current view is kept, so the pinned view appears
				// centred on the same height once its own height is known after layout.
				final int y = p.y + mCurrentView.getHeight() / 2;
				mIsLeftPinned = true;
				ViewHelper.addOnGlobalLayoutTask(mLeftPinnedView, new Runnable() {
					@Override
					public void run() {
						if (mLeftPinnedView != null) {
							moveTo(0, y - mLeftPinnedView.getHeight() / 2);
						}
					}
				});
				setCurrentView(mLeftPinnedView);
			} else if (pinWhere == PIN_RIGHT) {
				// Same centring as the left case; moveTo gets the full screen width, and dragTo
				// clamps it to width minus the pinned view's width.
				int y = p.y + mCurrentView.getHeight() / 2;
				mIsRightPinned = true;
				ViewHelper.addOnGlobalLayoutTask(mRightPinnedView, new Runnable() {
					@Override
					public void run() {
						if (mRightPinnedView != null) {
							moveTo(mScreenRawWidth, y - mRightPinnedView.getHeight() / 2);
						}
					}
				});
				setCurrentView(mRightPinnedView);
			}
			// Zeroed so the post-layout moveTo positions the pinned view in absolute coordinates.
			mStartDraggingX = 0;
			mStartDraggingY = 0;
		}
	}
	/**
	 * Unpins the view from the right
	 * or left side.
	 */
	synchronized 
	public void unpin() {
		if (mIsVisible) {
			// Keeps the pinned view's vertical centre for the content view. x is the pinned view's
			// x, so from the right edge dragTo clamps it: on a 1080 px screen, a 40 px pin at 1040
			// with 300 px content ends at x 780, and since the flag is still set, no re-pin
			// happens.
			Point p = getPosition();
			if (mIsLeftPinned) {
				final int y = p.y + mLeftPinnedView.getHeight() / 2;
				final int x = p.x;
				ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
					@Override
					public void run() {
						if (mContentView != null) {
							moveTo(x, y - mContentView.getHeight() / 2);
							mIsLeftPinned = false;
						}
					}
				});
			} else if(mIsRightPinned) {
				final int y = p.y + mRightPinnedView.getHeight() / 2;
				final int x = p.x;
				ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
					@Override
					public void run() {
						if (mContentView != null) {
							moveTo(x, y - mContentView.getHeight() / 2);
							mIsRightPinned = false;
						}
					}
				});
			}
			// Runs even when nothing is pinned, in which case the content view is just
			// re-attached.
			setCurrentView(mContentView);
			notifyOnUnpinListeners();
			mStartDraggingX = 0;
			mStartDraggingY = 0;
		}
	}
	private boolean shouldPinOnRight() {
		//Never leads to loop since get position is synchronized.
		Point p = getPosition();
		// Example: screen 1080, x 500, width 200 puts the centre at 600, which is at least 540, so
		// the view pins right.
		if (p.x + mContentView.getWidth()/2 >= mScreenRawWidth / 2) {
			return true;
		}
		return false;
	}
	synchronized
	public Point getPosition() {
		WindowManager.LayoutParams param = null;
		if (mCurrentView != null) {
			param = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();
			Point p = new Point();
			if (param != null) {
				p.x = param.x;
				p.y = param.y;
				return p;
			}
		}
		return null;
	}
	synchronized
	public void moveTo(int x, int y) {
		if (mIsVisible) {
			mStartDraggingX = 0;
			mStartDraggingY = 0;
			dragTo(x, y);
		}
	}
	synchronized
	public boolean clampPosition(Point p) {
		if (p.y < 0) {
			p.y = 0;
		} else {
			if (p.y + mCurrentView.getHeight() >= mScreenRawHeight) {
				p.y = mScreenRawHeight - mCurrentView.getHeight();
			} else {
				if (p.x < 0) {
					p.x = 0;
				} else if (p.x + mCurrentView.getWidth() >= mScreenRawWidth) {
					p.x = mScreenRawWidth - mCurrentView.getWidth();
				} else {
					return false;	
				}
			}
		}
		return true;
	}
	synchronized
	private void dragTo(int x, int y) {
		WindowManager.LayoutParams param = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();
		x = Math.round(x - mStartDraggingX);
		y = Math.round(y - mStartDraggingY);
		if ((mIsLeftPinned || mIsRightPinned) && y > x) {
			mIsPinViewMoved = true;
		} else {
			mIsPinViewMoved = false;
		}
		if (y < 0) {
			y = 0;
		} else if (mCurrentView.getHeight() + y >= mScreenRawHeight) {
			y = mScreenRawHeight - mCurrentView.getHeight();
		}
		if (x < 0) {
			// Passing the left edge by more than mLeftPinSensitivity of the view width pins
			// instead of clamping; with a 200 px wide view and 0.1 that means more than 20 px off
			// screen.
			if (x < -(int) (mCurrentView.getWidth() * mLeftPinSensitivity) && mEnableLeftPinning && !mIsLeftPinned) {
				pin(PIN_LEFT);
				return;
			} else {
				x = 0;
			}
		} else if (x + mCurrentView.getWidth() >= mScreenRawWidth) {
			int rightEdgeX = x + mCurrentView.getWidth();
			// rightEdgeX - mScreenRawWidth is how far the right edge sticks out past the screen;
			// pinning returns early so the old view's params are not updated after setCurrentView
			// has swapped it out.
			if (rightEdgeX - mScreenRawWidth > (int)(mCurrentView.getWidth() * mRightPinSensitivity) && mEnableRightPinning && !mIsRightPinned) {
				pin(PIN_RIGHT);
				return;
			}
			x = mScreenRawWidth - mCurrentView.getWidth();
		}
		param.x = x;
		param.y = y;
		if (mIsVisible) {
			mWinManager.updateViewLayout(mCurrentView, param);
		}
	}
	public void addListener(OverlayorListener listener) {
		// Duplicate registrations are handled by addUnique.
		mOverlayorListeners.addUnique(listener);
	}
	public void removeListener(OverlayorListener listener) {
		mOverlayorListeners.remove(listener);
	}
	public void notifyOnPreHideListeners() {
		for(OverlayorListener l : mOverlayorListeners) {
			l.onPreHide();
		}
	}
	public void notifyOnHideListeners() {
		// Posting defers the callbacks until after the current call returns, even when called on
		// the main thread.
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for(OverlayorListener l : mOverlayorListeners) {
					l.onHide();
				}
			}
		});
	}
	public void notifyOnPositionChangedListeners() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for(OverlayorListener l : mOverlayorListeners) {
					l.onPositionChanged();
				}
			}
		});
	}
	public void notifyOnShowListeners() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for(OverlayorListener l : mOverlayorListeners) {
					l.onShow();
				}
			}
		});
	}
	public void notifyViewLoadedListeners() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for(OverlayorListener l : mOverlayorListeners) {
					l.onViewLoaded();
				}
			}
		});
	}
	public void notifyOnPostHideListeners() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for(OverlayorListener l : mOverlayorListeners) {
					l.onPostHide();
				}
			}
		});
	}
	public void notifyOnUnpinListeners() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for(OverlayorListener l : mOverlayorListeners) {
					l.onUnpin();
				}
			}
		});
	}
	public void notifyOnScreenRotationListeners() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for(OverlayorListener l : mOverlayorListeners) {
					l.onScreenRotation();
				}
			}
		});
	}
	public void notifyOnContentViewVisibilityListeners(boolean isContentViewShown) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OverlayorListener l : mOverlayorListeners) {
					// isContentViewShown is fixed when the callback is posted, not when it runs.
					l.onContentViewVisibilityChange(isContentViewShown);
				}
			}
		});
	}
	public void notifyOnRemoveListeners() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				for(OverlayorListener l: mOverlayorListeners) {
					l.onRemove();
				}
			}
		});
	}

	/**
	 * Callbacks with no-op defaults; override only the ones needed. Every callback except
	 * onPreHide is delivered on the main looper.
	 */
	public static class OverlayorListener {
		public void onHide() {

		}
		public void onShow() {

		}
		public void onViewLoaded() {

		}
		public void onPositionChanged() {

		}
		public void onContentViewVisibilityChange(boolean shown) {

		}
		public void onScreenRotation() {

		}
		public void onUnpin() {

		}
		public void onPostHide() {

		}
		public void onPreHide() {

		}
		public void onRemove() {

		}
	}
}
