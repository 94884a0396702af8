/*
 * Lays out both containers from contentOffset in onLayout, moves them during a drag or animation
 * through setContentOffset, and animates them with a Scroller stepped in computeScroll.
 * isActionsShown is the target state and flips as soon as a move starts, while contentOffset
 * trails behind it; onLayout snaps the offset to the target only when no animation or drag is
 * running. onInterceptTouchEvent claims a horizontal drag toward the other state, or any tap on
 * the content strip while open. onTouchEvent then drags the content, settles it on release by the
 * halfway point, or closes the drawer on a tap.
 */
package com.zenvetix.ttx.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.zenvetix.ttx.R;

/**
 * Holds a content panel over an actions panel (the sliding menu). Opening the actions slides the
 * content to the right until only a strip of "spacing" width is left at the right edge, and the
 * actions fill the space beside it; closing slides the content back over them.
 * <p>
 * Attributes (R.styleable.SlidingDrawerView):
 * <ul>
 * <li>actions_layout: layout inflated into the actions container;</li>
 * <li>content_layout: layout inflated into the content container (setContent replaces it);</li>
 * <li>spacing: width of the content strip still shown while the actions are open;</li>
 * <li>actions_spacing: how far the actions trail behind the content as it slides, so they come in
 * from the left while the content moves out (0 keeps them still);</li>
 * <li>shadow_drawable, shadow_width: drawn along the left edge of the content while it is moved.</li>
 * </ul>
 */
public class SlidingDrawerView extends ViewGroup {

    /**
     * Milliseconds, passed to Scroller.startScroll for every open or close animation, whatever the
     * distance.
     */
    private static final int ANIMATION_DURATION = 300;

    private final FrameLayout actionsContainer;

    private final FrameLayout contentContainer;

    private final Scroller scroller;

    private int spacing;

    private int actionsSpacing;

    private Drawable shadowDrawable;

    private int shadowWidth;

    private boolean isSwipingEnabled = true;

    /**
     * The state the drawer is in or moving to. It changes as soon as a toggle starts.
     */
    private boolean isActionsShown;

    /**
     * Current left edge of the content, from 0 (closed) to the actions width (open).
     */
    private int contentOffset;

    /**
     * Minimum sideways movement in pixels before a move counts as a drag, taken from the
     * platform's ViewConfiguration.
     */
    private final int touchSlop;

    /**
     * Where the current gesture went down; isHorizontalDrag measures from this point.
     */
    private float downX;

    private float downY;

    /**
     * X of the last move event applied; each drag step moves the content by the difference from
     * it.
     */
    private float lastX;

    /**
     * True from startDrag until the gesture ends; it also keeps onLayout from snapping the content
     * back in the middle of a drag.
     */
    private boolean isDragging;

    public SlidingDrawerView(Context context) {
        this(context, null);
    }

    public SlidingDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        actionsContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        // Added in this order, the content is drawn over the actions and gets touches first.
        addView(actionsContainer);
        addView(contentContainer);
        // Hidden while closed, so touches the content does not use never reach the menu items.
        actionsContainer.setVisibility(View.INVISIBLE);

        // 0 means none: an absent attribute leaves its container empty.
        int actionsLayout = 0;
        int contentLayout = 0;
        if (attrs != null) {
            // Without attributes (the one-argument constructor passes null), spacing, actions
            // spacing and shadow width stay 0 and there is no shadow, so the open content moves
            // fully off screen.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawerView);
            spacing = a.getDimensionPixelSize(R.styleable.SlidingDrawerView_spacing, 0);
            actionsSpacing = a.getDimensionPixelSize(R.styleable.SlidingDrawerView_actions_spacing, 0);
            actionsLayout = a.getResourceId(R.styleable.SlidingDrawerView_actions_layout, 0);
            contentLayout = a.getResourceId(R.styleable.SlidingDrawerView_content_layout, 0);
            shadowDrawable = a.getDrawable(R.styleable.SlidingDrawerView_shadow_drawable);
            shadowWidth = a.getDimensionPixelSize(R.styleable.SlidingDrawerView_shadow_width, 0);
            // Recycled once all values are read, as TypedArray requires.
            a.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        if (actionsLayout != 0) {
            // Attached to the container (third argument true), so the inflated root becomes its
            // child.
            inflater.inflate(actionsLayout, actionsContainer, true);
        }
        if (contentLayout != 0) {
            inflater.inflate(contentLayout, contentContainer, true);
        }
    }

    /**
     * The container the actions layout was inflated into.
     */
    public ViewGroup getActionsContainer() {
        return actionsContainer;
    }

    /**
     * Replaces the content with the given view, sized to fill the drawer.
     */
    public void setContent(View content) {
        // Drops any view inflated from content_layout or set by an earlier call.
        contentContainer.removeAllViews();
        contentContainer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * With swiping on, a horizontal drag moves the content and the drawer settles open or closed
     * on release. toggleActions and tapping the content strip work either way.
     */
    public void setSwipingEnabled(boolean enabled) {
        isSwipingEnabled = enabled;
    }

    /**
     * True when the content covers the drawer, or is sliding back to cover it.
     */
    public boolean isContentShown() {
        return !isActionsShown;
    }

    /**
     * Opens the actions if the content is shown, closes them otherwise, with an animation.
     */
    public void toggleActions() {
        // Decided by the target state, so a toggle during an animation reverses it from wherever
        // the content is.
        if (isActionsShown) {
            hideActions();
        } else {
            showActions();
        }
    }

    private void showActions() {
        isActionsShown = true;
        // Made visible before the move starts, so the actions can be seen as the content slides
        // off them.
        actionsContainer.setVisibility(View.VISIBLE);
        animateContentTo(getActionsWidth());
    }

    private void hideActions() {
        isActionsShown = false;
        // The actions stay visible until the animation ends, and onMoveFinished hides them then.
        animateContentTo(0);
    }

    private void animateContentTo(int offset) {
        // Stops any running animation; the new one starts from the current offset, so the content
        // does not jump. Example: content at 300 moving to 0 gives startScroll(300, 0, -300, 0,
        // 300).
        scroller.abortAnimation();
        scroller.startScroll(contentOffset, 0, offset - contentOffset, 0, ANIMATION_DURATION);
        // Requests a draw, which calls computeScroll and so runs the first animation step.
        invalidate();
    }

    private int getActionsWidth() {
        // Example: a width of 1080 and a spacing of 120 give 960, the offset of the fully open
        // content; the result is clamped to 0 if the spacing exceeds the width.
        return Math.max(0, getWidth() - spacing);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the scroller still has a step to give, including the
        // last step that finishes it.
        if (scroller.computeScrollOffset()) {
            setContentOffset(scroller.getCurrX());
            if (scroller.isFinished()) {
                // Reached only after the last step, so the actions are hidden once the content
                // covers them again.
                onMoveFinished();
            } else {
                invalidate();
            }
        }
    }

    private void onMoveFinished() {
        // Checks the target state, so a close that was reversed into an open in mid-flight keeps
        // the actions visible.
        if (!isActionsShown) {
            actionsContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the content to the given left edge and the actions along with it.
     */
    private void setContentOffset(int offset) {
        int actionsWidth = getActionsWidth();
        // Clamped to the range 0 to the actions width, so a drag past either end stops at the
        // edge.
        offset = Math.max(0, Math.min(offset, actionsWidth));
        // offsetLeftAndRight takes a delta, so the change from the current left edge is passed,
        // not the new position.
        contentContainer.offsetLeftAndRight(offset - contentContainer.getLeft());
        // Example: actions spacing 200, actions width 960 and offset 480 put the actions at -200 +
        // 200 * 480 / 960 = -100.
        actionsContainer.offsetLeftAndRight(getActionsLeft(offset, actionsWidth) - actionsContainer.getLeft());
        // Stored after clamping, so onLayout and the shadow use the value actually shown.
        contentOffset = offset;
        invalidate();
    }

    /**
     * The actions sit actions_spacing to the left while closed and reach 0 when fully open.
     */
    private int getActionsLeft(int offset, int actionsWidth) {
        if (actionsWidth == 0) {
            // Avoids a division by zero when the spacing is as wide as the drawer.
            return -actionsSpacing;
        }
        // Multiplied before dividing, so integer division does not drop the fraction to 0 for
        // every offset short of fully open.
        return -actionsSpacing + actionsSpacing * offset / actionsWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes as given, whatever the mode, so wrap_content is treated like the
        // full space offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The actions are narrower than the drawer by the spacing, so when open they end where the
        // content strip begins.
        int actionsWidth = Math.max(0, width - spacing);
        actionsContainer.measure(MeasureSpec.makeMeasureSpec(actionsWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The content is always full width; sliding moves it partly off the right edge instead of
        // shrinking it.
        contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int actionsWidth = Math.max(0, width - spacing);
        // While idle the content rests at its state's place, also after a size change.
        if (scroller.isFinished() && !isDragging) {
            contentOffset = isActionsShown ? actionsWidth : 0;
        }
        // During an animation or drag the offset is kept, but it is limited to the new actions
        // width, for example after the drawer gets narrower.
        contentOffset = Math.min(contentOffset, actionsWidth);
        int actionsLeft = getActionsLeft(contentOffset, actionsWidth);
        actionsContainer.layout(actionsLeft, 0, actionsLeft + actionsWidth, height);
        contentContainer.layout(contentOffset, 0, contentOffset + width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn while closed, or unless both a drawable and a width are set.
        if (shadowDrawable != null && shadowWidth > 0 && contentOffset > 0) {
            // Placed just left of the content's edge, over the actions, which is why it is drawn
            // after the children.
            shadowDrawable.setBounds(contentOffset - shadowWidth, 0, contentOffset, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index bits, so the action is compared on its own.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Reset for every gesture, because a drag measured from an old point would start
                // at once.
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                isDragging = false;
                // While open, the content strip only closes the drawer; its own views get nothing.
                return isActionsShown && downX >= contentOffset;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture
                // goes to onTouchEvent.
                if (isSwipingEnabled && isHorizontalDrag(ev)) {
                    startDrag(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Reached only for touches no child took, or for the content strip while open.
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                // Returning false would stop the rest of the gesture from reaching this view; with
                // swiping on, the view keeps it so that a later move can start a drag.
                return isSwipingEnabled || (isActionsShown && downX >= contentOffset);
            case MotionEvent.ACTION_MOVE:
                // A gesture that went down on empty space starts its drag here, because no child
                // took the down and so no interception runs for the later events.
                if (!isDragging && isSwipingEnabled && isHorizontalDrag(ev)) {
                    startDrag(ev);
                }
                if (isDragging) {
                    // Example: content at 300, a last x of 500 and this move at 540 move the
                    // content to 340.
                    setContentOffset(contentOffset + (int) (ev.getX() - lastX));
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    // Settles on the nearer side.
                    if (contentOffset > getActionsWidth() / 2) {
                        showActions();
                    } else {
                        hideActions();
                    }
                } else if (isActionsShown && ev.getX() >= contentOffset) {
                    hideActions();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    // A cancelled drag returns to the state it started from, because
                    // isActionsShown does not change during a drag.
                    animateContentTo(isActionsShown ? getActionsWidth() : 0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A move farther than the touch slop, more sideways than up or down, and toward the other
     * state (right while closed, left while open).
     */
    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Example: with a touch slop of 16, dx 30 and dy 10 passes, while dx 30 and dy 40 does
        // not.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // A drag back toward the current state never starts.
        return isActionsShown ? dx < 0 : dx > 0;
    }

    private void startDrag(MotionEvent ev) {
        isDragging = true;
        lastX = ev.getX();
        // Takes over from a running animation, so the content follows the finger from where it is.
        scroller.abortAnimation();
        // Shown before the first move, since a drag may start while the drawer is closed.
        actionsContainer.setVisibility(View.VISIBLE);
        // Keeps parents such as a scrolling list from taking the gesture for the rest of the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
    }
}
