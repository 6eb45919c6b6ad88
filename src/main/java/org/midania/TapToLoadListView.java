/*
 * A ListView with a fixed footer row that loads more items on tap. init inflates the footer and
 * adds it in the constructor. A tap switches the footer to its loading state and calls the
 * registered OnLoadListener, and the owner calls onLoadComplete when the load ends to restore the
 * footer. Without a listener, a tap changes nothing.
 */
package org.midania;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TapToLoadListView extends ListView {
	/**
	 * 底部视图
	 */
	private View moreView;
	/**
	 * 进度条
	 */
	private ProgressBar moreProgressBar;
	private TextView loadMoreView;
	private OnLoadListener loadListener;
	
	public TapToLoadListView(Context context) {
		super(context);
		init(context);
	}
	
	public TapToLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		moreView = inflater.inflate(R.layout.item_footer, null);
		moreView.setVisibility(VISIBLE);
		moreProgressBar = (ProgressBar)moreView.findViewById(R.id.pull_to_refresh_progress);
		loadMoreView = (TextView)moreView.findViewById(R.id.load_more);
		
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoad();
			}
		});
		
		addFooterView(moreView);
		
	}
	
	private void onLoad(){
		if (loadListener != null) {
			moreProgressBar.setVisibility(VISIBLE);
			loadMoreView.setText("正在加载");
			// Called on the UI thread; this view does not block repeated taps, so the listener
			// decides whether a load is already running.
			loadListener.onLoad();
		}
	}
	
	/**
	 * The owner calls this on the UI thread when a load ends, whether or not rows were added.
	 */
	public void onLoadComplete(){
			moreProgressBar.setVisibility(GONE);
			loadMoreView.setText("点击加载更多");
	}
	
	public void setonLoadListener(OnLoadListener loadListener){
		this.loadListener = loadListener;
	}
	public interface OnLoadListener{
		void onLoad();
	}
}
