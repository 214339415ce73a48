/*
 * Hosts three page views side by side and turns pages by scrolling the group horizontally one view
 * width at a time. Touch input is classified across DOWN, MOVE and UP. MOVE drags the content and
 * records whether the gesture should turn forward, turn back or snap back. UP, or a tap in the
 * left or right third, then calls scrollScreen after asking the ScrollToScreenCallback about
 * edges, readiness and sync errors. Pages are recycled through tryMoveHeadChildViewToTail and
 * tryMoveTailChildViewToHead, which shift mCurrentScreenIndex so it keeps pointing at the same
 * visible child. Touches are refused while an animation runs, during a short wait after each page
 * change, and while the callback reports loading.
 */
package com.iflytek.ggread.widget.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.lab.util.Logging;

public class GuGuBookView extends ViewGroup {
    protected static final String TAG = "PagesScrollView";
    private static final int SCROLL_ANIMATION_DURATION = 500; // 动画滚动时间

    /**
     * These thresholds scale with nPluginWidth and are read once, when the class is initialized.
     * For a width of 1080 they are 162 px/s velocity, 540 px turn distance, 10.8 px tap tolerance
     * and a 162 px jump limit.
     */
    private static final float MIN_X_VELOCITY_TO_FLING = (float) (ConstantConfigs.nPluginWidth
            * 0.15); // 判断滑动速度快慢的阈值。
    private static final float MIN_X_DISTANCE_TO_FLING = (float) (0.5
            * ConstantConfigs.nPluginWidth); // 超过一侧滚动这么多个像素后就认为将要翻页了。
    private static final float MAX_X_MOVE_WHEN_TAP_CLICK = (float) (0.01
            * ConstantConfigs.nPluginWidth);
    private static final float MIN_X_DISTANCE_DETECTIVE_MOVE = (float) (ConstantConfigs.nPluginWidth
            * 0.15);

    /**
     * Direction tags passed to the callback. A completed turn reports PREV or NEXT followed by TO,
     * and END is sent when a scroll settles or, with backFlag set, right after scrollScreen.
     */
    public enum ScrollType {
        E_SCROLL_NONE,
        E_SCROLL_PREV,
        E_SCROLL_NEXT,
        E_SCROLL_TO,
        E_SCROLL_END
    }

    /**
     * On release the view asks isReachEdge first, then isScreenPrepared, then isMeetSyncErr. It
     * then reports through reachEdgedCallback, scrollCallback or loadBeforeScroll, while isLoading
     * is checked at the start of every touch event.
     */
    public interface ScrollToScreenCallback {
        void loadBeforeScroll(ScrollType type); // 翻页之前的处理

        void scrollCallback(ScrollType type); // 翻页后的处理

        boolean reachEdgedCallback(ScrollType type); // 已经阅读到边缘

        boolean isReachEdge(ScrollType type); // 已经阅读到边缘

        boolean isLoading(); // 如果正在加载，那么不允许做任何操作

        boolean isScreenPrepared(ScrollType type); // 把该页面是否已经准备好。

        boolean isMeetSyncErr();

        void touchToShowSetting(); // 展示设置界面

        void LongPressed(); // 长按
    }

    /**
     * Child positions in layout order. Child i sits at x = i * width, so these indices also map to
     * scroll offsets 0, width and 2 * width.
     */
    public static final int HEAD_SCREEN_INDEX = 0;
    public static final int MID_SCREEN_INDEX = 1;
    public static final int TAIL_SCREEN_INDEX = 2;
    private int mInitScreenIndex = HEAD_SCREEN_INDEX;
    private int mCurrentScreenIndex = HEAD_SCREEN_INDEX;
    /**
     * Index held before the latest turn attempt, recorded on every release and every programmatic
     * turn.
     */
    private int mLastScreenIndex = HEAD_SCREEN_INDEX;

    /**
     * Gesture state: mTouchBegin is the press x. mLastTouch and mLastTouchTime describe the
     * previous event and are used for velocity. mLastMoveDistance is the previous per-event step,
     * used for the jump limit.
     */
    private long mLastTouchTime;
    private float mTouchBegin;
    private float mLastTouch;
    private float mLastMoveDistance;

    /**
     * When set, scrollScreen reports E_SCROLL_END immediately instead of leaving it to
     * computeScroll.
     */
    private boolean backFlag;

    private ScrollToScreenCallback scrollToScreenCallback;
    public static final int SCROLL_MODE_HORIZONTAL = 1;
    /**
     * Any other value stacks the children vertically, and touch input then turns no pages.
     */
    private int mScrollMode = SCROLL_MODE_HORIZONTAL;
    private long mLastScrollScreenTime;
    /**
     * mEventType starts each gesture as DOWN_PRESS. MOVE may change it to a SCROLL or ONLY_SCROLL
     * type, and UP turns a gesture still at DOWN_PRESS into a TAP type.
     */
    private static final int EVENT_TYPE_DOWN_PRESS = 1;
    private static final int EVENT_TYPE_SCROLL_TO_NEXT = 2;
    private static final int EVENT_TYPE_SCROLL_TO_PREVIOUS = 3;
    private static final int EVENT_TYPE_TAP_PREVIOUS = 4;
    private static final int EVENT_TYPE_TAP_NEXT = 5;
    private static final int EVENT_TYPE_ONLY_SCROLL_TO_NEXT = 6;
    private static final int EVENT_TYPE_ONLY_SCROLL_TO_PREVIOUS = 7;
    private static final int EVENT_TYPE_UP = 8;
    private static final int EVENT_TYPE_DOWN = 9;
    private Scroller mScroller;
    private int mEventType;
    private boolean mFlip = false;

    /**
     * 550 ms, the animation length plus a 50 ms margin; onTouchEvent refuses input for this long
     * after any change of screen index.
     */
    private static final long SCROLL_ANIMATION_MIN_WAIT = SCROLL_ANIMATION_DURATION + 50;

    public GuGuBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public GuGuBookView(Context context) {
        this(context, null);
    }

    public void setBackFlag(boolean backFlag) {
        this.backFlag = backFlag;
    }

    public void setInitScreenIndex(int screenIndex) {
        this.mInitScreenIndex = screenIndex;
    }

    public void setCurrScreenIndex(int screenIndex) {
        this.mCurrentScreenIndex = screenIndex;
    }

    public void setScrollMode(int mode) {
        this.mScrollMode = mode;
    }

    public int getScrollMode() {
        return mScrollMode;
    }

    /**
     * 获取topChildView
     * Return the first group/book text child view
     */
    public View getHeadView() {
        return getChildAt(HEAD_SCREEN_INDEX);
    }

    public View getMidView() {
        return getChildAt(MID_SCREEN_INDEX);
    }

    /**
     * Return the last group/book text child view
     */
    public View getTailView() {
        return getChildAt(TAIL_SCREEN_INDEX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child gets the full group width and the configured view height, read from the
        // shared reading configs at each layout.
        int CHILD_WIDTH = (right - left);
        int CHILD_HEIGHT = (SystemInfo.readingConfigs.nViewHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);
            child.measure(CHILD_WIDTH, CHILD_HEIGHT);
            if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
                // Child i spans x from i*width to (i+1)*width; at width 1080 the tail child covers
                // 2160..3240.
                child.layout(i * CHILD_WIDTH, 0, (i + 1) * CHILD_WIDTH, CHILD_HEIGHT);
            } else {
                child.layout(0, i * CHILD_HEIGHT, CHILD_WIDTH, (i + 1) * CHILD_HEIGHT);
            }
        }
        // Re-applies the current index with zero duration after every layout, so the visible page
        // stays in place when children are reordered or the size changes.
        if (mCurrentScreenIndex > 0 && mScrollMode == SCROLL_MODE_HORIZONTAL) {
            scrollScreen(mCurrentScreenIndex, 0);
        }
    }

    /**
     * 把头部页移到尾部
     */
    public void tryMoveHeadChildViewToTail() {
        // Moves the head page to the end. The remove and add request a new layout, after which
        // onLayout jumps to the decremented index so the same child stays on screen. For example,
        // with children A,B,C showing C at index 2, the order becomes B,C,A and C is shown at
        // index 1.
        View headChild = getChildAt(HEAD_SCREEN_INDEX);
        removeView(headChild);
        addView(headChild);
        mCurrentScreenIndex--;//偏移位移，当前mCurrentScreenIndex值应该向前移一位
        Logging.d(TAG, "mCurrentScreenIndex:" + mCurrentScreenIndex);
    }

    public void tryMoveTailChildViewToHead() {
        // Mirror case: with A,B,C showing A at index 0, the order becomes C,A,B and A is shown at
        // index 1.
        View tailChildV = getChildAt(TAIL_SCREEN_INDEX);
        removeView(tailChildV);
        addView(tailChildV, 0);
        mCurrentScreenIndex++;//偏移位移，当前mCurrentScreenIndex值应该向后移一位
    }

    /**
     * 翻到上一页
     */
    public void scrollToPreScreen() {
        // Programmatic turns move instantly and skip the callback's edge and readiness checks. At
        // the head, only mLastScreenIndex is updated.
        if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
            mLastScreenIndex = mCurrentScreenIndex;
            if (mCurrentScreenIndex > HEAD_SCREEN_INDEX) {
                scrollScreen(mCurrentScreenIndex - 1, 0);
            }
        }
    }

    /**
     * 翻到下一页
     */
    public void scrollToNextScreen() {
        // There is no scroll-mode check here. In other modes only the index and timestamp change,
        // because scrollScreen starts no animation in those modes.
        mLastScreenIndex = mCurrentScreenIndex;
        if (mCurrentScreenIndex < getChildCount() - 1) {
            scrollScreen(mCurrentScreenIndex + 1, 0);
        }
    }

    /**
     * @param duration    ( 0 : moveImmediately, other: moveWithAnimation)
     */
    public void scrollScreen(int whichScreen, int duration) {
        // The timestamp changes only when the index does, so a snap-back to the same page does not
        // start the input cooldown.
        if (whichScreen != mCurrentScreenIndex) {
            mLastScrollScreenTime = System.currentTimeMillis(); // 记录最后一次翻页时间，以便做翻页抑制。
        }
        if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
            // The delta is measured from the current scroll, which may include a partial drag. For
            // example, at width 1080 with scrollX 1200 and target 1, the delta is -120 and the
            // view animates back 120 pixels.
            final int delta = getWidth() * whichScreen - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        }
        // The index is committed at once, before the animation ends, so callbacks made right after
        // this see the target page.
        mCurrentScreenIndex = whichScreen;
        invalidate(); // Redraw the layout
        // With backFlag set, the end callback fires synchronously while the animation is only
        // starting.
        if (backFlag && scrollToScreenCallback != null) {
            scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_END);
        }
    }

    @Override
    public void computeScroll() {
        // While animating, each frame moves to the scroller's position and requests another frame
        // until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
                scrollTo(mScroller.getCurrX(), 0);
            } else {
                scrollTo(0, mScroller.getCurrY());
            }
            postInvalidate();
        } else {
            if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
                Logging.d(TAG, "computeScroll:getScrollX()>>>" + getScrollX());
            } else {
                Logging.d(TAG, "computeScroll:getScrollY()>>>" + getScrollY());
            }
            // Once idle, E_SCROLL_END is sent on every computeScroll pass, and the view system
            // runs these during drawing. The callback can therefore receive it repeatedly and must
            // tolerate repeats.
            if (scrollToScreenCallback != null && mScrollMode == SCROLL_MODE_HORIZONTAL) {
                scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_END);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // computeScrollOffset also advances the scroller, and true means a page animation is still
        // running. When any of these three checks returns false on ACTION_DOWN, the rest of that
        // gesture is not delivered here.
        if (mScroller.computeScrollOffset()) {
            return false;
        }
        // 如果上次滑动后至现在滑动未达到SCROLL_ANIMATION_MIN_WAIT的时间，就不允许滑动
        if (mLastScrollScreenTime != 0
                && System.currentTimeMillis() - mLastScrollScreenTime < SCROLL_ANIMATION_MIN_WAIT) {
            return false;
        }
        // 如果正在加载数据，不允许做任何操作。
        if (scrollToScreenCallback != null && scrollToScreenCallback.isLoading()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
                    // Only the x start is recorded. mLastTouch starts there so the first MOVE
                    // measures from the press point.
                    mTouchBegin = event.getX();
                }
                mLastTouch = mTouchBegin;
                mLastTouchTime = event.getEventTime();
                // Each gesture starts as a possible tap and stays one unless MOVE goes past the
                // tap tolerance.
                mEventType = EVENT_TYPE_DOWN_PRESS;
                break;
            case MotionEvent.ACTION_UP:
                if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
                    float cur_x;
                    if (mEventType == EVENT_TYPE_DOWN_PRESS) {
                        cur_x = event.getX();
                        // Tap zones are thirds of nPluginWidth using integer division. At 1080, x
                        // below 360 goes back, x above 720 goes forward, and anything between
                        // opens settings.
                        if (cur_x < ConstantConfigs.nPluginWidth / 3) {
                            mEventType = EVENT_TYPE_TAP_PREVIOUS;
                        } else if (cur_x > ConstantConfigs.nPluginWidth - ConstantConfigs.nPluginWidth / 3) {
                            mEventType = EVENT_TYPE_TAP_NEXT;
                        } else if (scrollToScreenCallback != null) {
                            scrollToScreenCallback.touchToShowSetting();
                            // A centre tap only opens settings and leaves the page where it is.
                            return false;
                        }
                    }
                    // Records the page before this release's decision, including snap-backs.
                    mLastScreenIndex = mCurrentScreenIndex;
                    // 此处考虑滑动过程中的未达到页面短边长度自己返回到整体视图。
                    if (mEventType == EVENT_TYPE_ONLY_SCROLL_TO_NEXT || mEventType == EVENT_TYPE_ONLY_SCROLL_TO_PREVIOUS) {
                        // Short drags animate back to the current page with the normal duration,
                        // and the gesture ends here.
                        scrollScreen(mCurrentScreenIndex, SCROLL_ANIMATION_DURATION);
                        return false;
                    }
                    // tap need zero time
                    int offsetTime = 0;
                    // Taps turn instantly, while drags finish with a 500 ms animation from
                    // wherever the finger left the page.
                    if ((mEventType == EVENT_TYPE_TAP_NEXT) || (mEventType == EVENT_TYPE_TAP_PREVIOUS)) {
                        offsetTime = 0;
                    } else {
                        offsetTime = SCROLL_ANIMATION_DURATION;
                    }
                    if (mEventType == EVENT_TYPE_SCROLL_TO_NEXT || mEventType == EVENT_TYPE_TAP_NEXT) {
                        // 移向下一页
                        if (mCurrentScreenIndex < getChildCount() - 1) {
                            // Turning forward needs a child to the right of the current one.
                            // Without a callback set, no scroll is started for this release.
                            if (scrollToScreenCallback != null) {
                                // At the book's end the edge handler runs and the page springs
                                // back.
                                if (scrollToScreenCallback.isReachEdge(ScrollType.E_SCROLL_NEXT)) { // 阅读到边界
                                    scrollToScreenCallback.reachEdgedCallback(ScrollType.E_SCROLL_NEXT); // 阅读到边界后，执行相关内容。
                                    scrollScreen(mCurrentScreenIndex, offsetTime); // 滑动后回弹
                                } else {
                                    // A prepared page turns and reports NEXT and then E_SCROLL_TO.
                                    // An unprepared one still turns unless isMeetSyncErr is true,
                                    // and in both cases the callback is then asked to load.
                                    if (scrollToScreenCallback.isScreenPrepared(ScrollType.E_SCROLL_NEXT)) {
                                        scrollScreen(mCurrentScreenIndex + 1, offsetTime);
                                        scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_NEXT);
                                        scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_TO);
                                    } else {
                                        if (scrollToScreenCallback.isMeetSyncErr()) {
                                            // 数据出现异步同步错误。
                                            scrollScreen(mCurrentScreenIndex, offsetTime); // 滑动后回弹
                                        } else {
                                            scrollScreen(mCurrentScreenIndex + 1, offsetTime);
                                        }
                                        scrollToScreenCallback.loadBeforeScroll(ScrollType.E_SCROLL_NEXT);
                                        scrollToScreenCallback.loadBeforeScroll(ScrollType.E_SCROLL_TO);
                                    }
                                }
                            }
                            break;
                        } else {
                            // 最后一页
                            if (scrollToScreenCallback.isReachEdge(ScrollType.E_SCROLL_NEXT)) {
                                scrollToScreenCallback.reachEdgedCallback(ScrollType.E_SCROLL_NEXT);
                            }
                            // On the last child there is no page to move to, so after any edge
                            // handling the view returns to its own offset.
                            scrollScreen(mCurrentScreenIndex, offsetTime); // 移动回原位置。
                            break;
                        }
                    } else if (mEventType == EVENT_TYPE_SCROLL_TO_PREVIOUS || mEventType == EVENT_TYPE_TAP_PREVIOUS) {
                        // 移向上一页
                        if (mCurrentScreenIndex > HEAD_SCREEN_INDEX) {
                            // Mirror of the forward branch, using E_SCROLL_PREV and needing a
                            // child to the left.
                            if (scrollToScreenCallback != null) {
                                if (scrollToScreenCallback.isReachEdge(ScrollType.E_SCROLL_PREV)) {
                                    // 第一页。
                                    scrollToScreenCallback.reachEdgedCallback(ScrollType.E_SCROLL_PREV);
                                    scrollScreen(mCurrentScreenIndex, offsetTime); // 移动回原位置。
                                } else {
                                    if (scrollToScreenCallback.isScreenPrepared(ScrollType.E_SCROLL_PREV)) {
                                        scrollScreen(mCurrentScreenIndex - 1, offsetTime);
                                        scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_PREV);
                                        scrollToScreenCallback.scrollCallback(ScrollType.E_SCROLL_TO);
                                    } else {
                                        if (scrollToScreenCallback.isMeetSyncErr()) {
                                            // 数据出现异步同步错误。
                                            scrollScreen(mCurrentScreenIndex, offsetTime); // 滑动后回弹
                                        } else {
                                            scrollScreen(mCurrentScreenIndex - 1, offsetTime);
                                        }
                                        scrollToScreenCallback.loadBeforeScroll(ScrollType.E_SCROLL_PREV);
                                        scrollToScreenCallback.loadBeforeScroll(ScrollType.E_SCROLL_TO);
                                    }
                                }
                            }
                            break;
                        } else {
                            // 第一页
                            if (scrollToScreenCallback.isReachEdge(ScrollType.E_SCROLL_PREV)) {
                                scrollToScreenCallback.reachEdgedCallback(ScrollType.E_SCROLL_PREV);
                            }
                            // On the head child the view returns to its own offset after any edge
                            // handling.
                            scrollScreen(mCurrentScreenIndex, offsetTime); // 移动回原位置。
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Outside horizontal mode cur_x stays 0, and the move is dropped after the speed
                // calculation.
                float cur_x = 0.0f;
                if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
                    cur_x = event.getX();
                }
                long cur_time = event.getEventTime();
                // dt is the time in seconds since the previous event. If two events share a
                // timestamp, the float division gives Infinity or NaN instead of throwing. A
                // positive velocity means movement to the right.
                float dt = (float) ((cur_time - mLastTouchTime) / 1000.0);
                // 计算速度
                float velocity = (cur_x - mLastTouch) / dt;
                // 判断移动的方向
                if (mScrollMode == SCROLL_MODE_HORIZONTAL) {
                    boolean consumed = true;
                    // 往右滑动，后一页视图滑出
                    if (cur_x - mTouchBegin > MIN_X_DISTANCE_TO_FLING) {
                        // Beyond half the width in either direction the turn is settled regardless
                        // of speed; at 1080 that means more than 540 px.
                        mEventType = EVENT_TYPE_SCROLL_TO_PREVIOUS;
                    } // 往左滑动，前一页视图滑出
                    else if (cur_x - mTouchBegin < -MIN_X_DISTANCE_TO_FLING) {
                        mEventType = EVENT_TYPE_SCROLL_TO_NEXT;
                    } else { // 未超过翻页距离
                        consumed = false;
                        // Between the tap tolerance and half the width, speed decides. At or above
                        // the velocity threshold the page turns, and slower drags become
                        // ONLY_SCROLL types. UP treats both ONLY_SCROLL types alike as a
                        // snap-back, so their direction names do not matter.
                        if (MAX_X_MOVE_WHEN_TAP_CLICK < cur_x - mTouchBegin
                                && cur_x - mTouchBegin < MIN_X_DISTANCE_TO_FLING) {
                            // 往右移动
                            if (Math.abs(velocity) >= MIN_X_VELOCITY_TO_FLING) {
                                // 计算速度判断为滑动翻页
                                mEventType = EVENT_TYPE_SCROLL_TO_PREVIOUS;
                            } else {
                                mEventType = EVENT_TYPE_ONLY_SCROLL_TO_NEXT;
                            }
                        }
                        // Same rule for leftward drags, where a fast drag turns to the next page.
                        if (cur_x - mTouchBegin > -MIN_X_DISTANCE_TO_FLING
                                && cur_x - mTouchBegin < -MAX_X_MOVE_WHEN_TAP_CLICK) {
                            // 往左移动
                            if (Math.abs(velocity) >= MIN_X_VELOCITY_TO_FLING) {
                                // 计算速度判断为滑动翻页
                                mEventType = EVENT_TYPE_SCROLL_TO_NEXT;
                            } else {
                                mEventType = EVENT_TYPE_ONLY_SCROLL_TO_PREVIOUS;
                            }
                        }
                    }
                    // Drags the content by the finger's step for this event, but skips steps that
                    // differ from the previous step by more than the jump limit (162 px at width
                    // 1080). mLastMoveDistance is not cleared on DOWN, so it carries over from the
                    // previous gesture.
                    if (Math.abs(mLastTouch - cur_x - mLastMoveDistance) <= MIN_X_DISTANCE_DETECTIVE_MOVE
                            && mScrollMode == SCROLL_MODE_HORIZONTAL) {
                        // 增加一个限定条件，limit the move distance.
                        scrollBy((int) (mLastTouch - cur_x), 0/* 水平滚动 */);
                    }
                    mLastMoveDistance = (mLastTouch - cur_x);
                    mLastTouch = cur_x;
                    mLastTouchTime = event.getEventTime();
                    // Returns true only once the drag has passed the half-width turn distance.
                    return consumed;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public View getCurrentPageView() {
        // Indexes above the tail are clamped to the tail child; for example,
        // tryMoveTailChildViewToHead at index 2 leaves index 3.
        return mCurrentScreenIndex <= TAIL_SCREEN_INDEX ? getChildAt(mCurrentScreenIndex) : getChildAt(TAIL_SCREEN_INDEX);
    }

    public void setScrollToScreenCallback(ScrollToScreenCallback scrollToScreenCallback) {
        this.scrollToScreenCallback = scrollToScreenCallback;
    }
}
