/* Stand-in for the android-Ultra-Pull-To-Refresh library (in.srain.cube.views.ptr): a vertical layout of
 * [header] content [footer]. Dragging down (content at its top) or up (content at its bottom) by more than
 * 60dp and releasing starts a refresh / load-more; refreshComplete() ends it. Header and footer are hidden
 * at rest. Written for this project from its callers. */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends LinearLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING_MORE = 2;

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private PtrDefaultHandler2 ptrHandler;
    private View headerView;
    private View footerView;

    private int state = IDLE;
    private int pull = PULL_NONE;
    private float downY;
    private final int touchSlop;
    private final float threshold;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            header.setVisibility(state == REFRESHING ? VISIBLE : GONE);
            addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        fitContent();
    }

    public void setFooterView(View footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        if (footer != null) {
            footer.setVisibility(state == LOADING_MORE ? VISIBLE : GONE);
            addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        fitContent();
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null) {
            uiHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrDefaultHandler2 handler) {
        ptrHandler = handler;
    }

    /** True while a refresh or a load-more is running. */
    public boolean isRefreshing() {
        return state != IDLE;
    }

    /** Starts a refresh as if the user had pulled down (ignored while one is running). */
    public void autoRefresh() {
        if (state == IDLE) {
            prepare(PULL_DOWN);
            begin(PULL_DOWN);
        }
    }

    /** Starts a load-more as if the user had pulled up (ignored while one is running). */
    public void autoLoadMore() {
        if (state == IDLE) {
            prepare(PULL_UP);
            begin(PULL_UP);
        }
    }

    /** Ends the running refresh / load-more: handlers are told complete, then reset; header and footer hidden. */
    public void refreshComplete() {
        if (state == IDLE) {
            return;
        }
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshComplete(this);
        }
        reset();
    }

    /** The child that is neither header nor footer (the ListView of the XML). */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    /** Lets the content take the room left by the header and footer. */
    private void fitContent() {
        View content = getContentView();
        if (content != null && content.getLayoutParams() instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1f;
            content.setLayoutParams(lp);
        }
    }

    private void prepare(int direction) {
        pull = direction;
        View shown = direction == PULL_DOWN ? headerView : footerView;
        if (shown != null) {
            shown.setVisibility(VISIBLE);
        }
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshPrepare(this);
        }
    }

    private void begin(int direction) {
        pull = PULL_NONE;
        state = direction == PULL_DOWN ? REFRESHING : LOADING_MORE;
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            if (direction == PULL_DOWN) {
                ptrHandler.onRefreshBegin(this);
            } else {
                ptrHandler.onLoadMoreBegin(this);
            }
        }
    }

    private void reset() {
        state = IDLE;
        pull = PULL_NONE;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIReset(this);
        }
    }

    /** Decides on a move whether a pull starts; true when this layout takes over the gesture. */
    private boolean startPullIfNeeded(MotionEvent ev) {
        if (state != IDLE || pull != PULL_NONE) {
            return pull != PULL_NONE;
        }
        View content = getContentView();
        float dy = ev.getY() - downY;
        if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            prepare(PULL_DOWN);
            return true;
        }
        if (dy < -touchSlop && (content == null || !content.canScrollVertically(1))) {
            prepare(PULL_UP);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPullIfNeeded(ev);
            default:
                return pull != PULL_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startPullIfNeeded(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (pull != PULL_NONE) {
                    float dy = ev.getY() - downY;
                    boolean far = pull == PULL_DOWN ? dy >= threshold : -dy >= threshold;
                    if (far) {
                        begin(pull);
                    } else {
                        reset();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pull != PULL_NONE) {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }
}
