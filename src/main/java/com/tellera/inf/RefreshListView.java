/*
 * Turns a ListView into a pull-to-refresh list. The header is hidden by a negative top padding
 * equal to its measured height. Touch moves that start with the header on top reveal it by a third
 * of the finger's travel. Letting go past the full height enters the refreshing state: further
 * pulls are ignored, the progress bar shows and the listener is called. The owner must then call
 * onRefreshComplete to hide the header again and stamp the time. Every header move goes through
 * setHeaderPadding.
 */
package com.tellera.inf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-to-refresh header: pulled down from the top past the header's height
 * and let go, it shows the header refreshing and calls onRefresh until onRefreshComplete.
 */
public class RefreshListView extends ListView {
	/** The finger moves this many times as far as the header does. */
	private static final int RATIO = 3;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private float startY;
	private boolean isRecored = false;
	private boolean isRefreshing = false;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mylistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured unconstrained before it is attached, so getMeasuredHeight gives
		// the full content height that hides it.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		setHeaderPadding(-headContentHeight);
		// Not selectable, so a tap on the header reaches no OnItemClickListener.
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isRefreshing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull only counts when it starts with the first row, the header, at the top. A
				// DOWN anywhere else clears the flag.
				isRecored = getFirstVisiblePosition() == 0;
				startY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (isRecored) {
					// Example with a 60-pixel header: a 90-pixel drag gives pulled 30 and padding
					// -30, and a 180-pixel drag gives pulled 60 and the release text. Dragging
					// upward makes pulled negative, which is clamped to 0 so the header stays
					// fully hidden.
					int pulled = (int) (event.getY() - startY) / RATIO;
					setHeaderPadding(Math.max(pulled, 0) - headContentHeight);
					tipsTextView.setText(pulled >= headContentHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// This is the same distance test as in MOVE. The added check that the finger ended
				// below startY only matters when headContentHeight is 0 or less, where a plain tap
				// would otherwise refresh. A CANCEL past the threshold refreshes too.
				if (isRecored && (int) (event.getY() - startY) / RATIO >= headContentHeight
						&& event.getY() > startY) {
					isRefreshing = true;
					setHeaderPadding(0);
					arrowImageView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					tipsTextView.setText("正在刷新...");
					if (refreshListener != null)
						refreshListener.onRefresh();
				} else {
					setHeaderPadding(-headContentHeight);
				}
				isRecored = false;
				break;
			}
		}
		// Events always reach ListView, even while refreshing, so scrolling keeps working.
		return super.onTouchEvent(event);
	}

	/**
	 * The owner must call this from the UI thread, since it changes views. Until it is called,
	 * pulls are ignored.
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		setHeaderPadding(-headContentHeight);
		arrowImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipsTextView.setText("下拉刷新");
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	private void setHeaderPadding(int top) {
		headView.setPadding(0, top, 0, 0);
	}
}
