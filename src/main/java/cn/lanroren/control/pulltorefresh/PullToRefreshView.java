package cn.lanroren.control.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载：包住一个可滚动的子视图，内容在顶部时下拉露出头部，在底部时上拉露出底部，
 * 拉过头部/底部高度后松开即调用对应监听，完成后由 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private LinearLayout header;
    private LinearLayout footer;
    private TextView headerText;
    private TextView footerText;
    private View content;
    private int indicatorHeight;
    private int lastY;
    private int pullState;
    private boolean refreshing;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicatorHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    private LinearLayout indicator() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        int size = indicatorHeight / 2;
        layout.addView(bar, new LayoutParams(size, size));
        TextView text = new TextView(getContext());
        text.setTextColor(0xFF666666);
        layout.addView(text);
        return layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = indicator();
        headerText = (TextView) header.getChildAt(1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight);
        params.topMargin = -indicatorHeight;
        addView(header, 0, params);
        footer = indicator();
        footerText = (TextView) footer.getChildAt(1);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    private void showState(LinearLayout indicator, TextView text, String message, boolean busy) {
        text.setText(message);
        indicator.getChildAt(0).setVisibility(busy ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = y;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing && content != null) {
            int dy = y - lastY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dy > slop && headerListener != null && !content.canScrollVertically(-1)) {
                pullState = PULL_DOWN;
                return true;
            }
            if (dy < -slop && footerListener != null && !content.canScrollVertically(1)) {
                pullState = PULL_UP;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshing || pullState == 0) {
            return super.onTouchEvent(e);
        }
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int offset = -getScrollY() + (y - lastY) / 2;
                lastY = y;
                if (pullState == PULL_DOWN) {
                    scrollTo(0, -Math.max(0, offset));
                    showState(header, headerText, offset >= indicatorHeight ? "松开刷新" : "下拉刷新", false);
                } else {
                    scrollTo(0, -Math.min(0, offset));
                    showState(footer, footerText, offset <= -indicatorHeight ? "松开加载" : "上拉加载更多", false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullState == PULL_DOWN && getScrollY() <= -indicatorHeight) {
                    refreshing = true;
                    scrollTo(0, -indicatorHeight);
                    showState(header, headerText, "正在刷新...", true);
                    headerListener.onHeaderRefresh(this);
                } else if (pullState == PULL_UP && getScrollY() >= indicatorHeight) {
                    refreshing = true;
                    scrollTo(0, indicatorHeight);
                    showState(footer, footerText, "正在加载...", true);
                    footerListener.onFooterRefresh(this);
                } else {
                    scrollTo(0, 0);
                }
                pullState = 0;
                break;
        }
        return true;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
        showState(header, headerText, "下拉刷新", false);
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
        showState(footer, footerText, "上拉加载更多", false);
    }
}
