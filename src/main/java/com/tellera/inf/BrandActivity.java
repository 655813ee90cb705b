/*
 * Shows the brand list in a pull-to-refresh list backed by the brand manager in DataSingleton. On
 * create and on every resume, startComm reuses the shared list when it holds at least 8 brands and
 * otherwise requests it with code 101. The reply is parsed into the shared manager and a new
 * adapter is built. A background thread loads icons for rows near those already drawn. Tapping a
 * row opens BrandSeriesActivity.
 */
package com.tellera.inf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.DataSingleton;
import com.selvador.interfaces.BrandType;
import com.http.activity.CommToolkit;
import com.http.activity.ImageGetFromHttp;
import com.tellera.datamanagers.MBrandManager;

import java.util.ArrayList;

public class BrandActivity extends TelleraActivity implements
		AdapterView.OnItemClickListener {
	LayoutInflater mInflater;
	public RefreshListView brandListView;
	public MBrandManager brandMgr;
	private BrandListAdapter adapter;
	public TextView titleView;
	private boolean isDownLoadBool = false;
	/**
	 * Highest row position drawn so far, -1 before any; it limits how far icon loading goes.
	 */
	private int maxReachedList = -1;
	/**
	 * Allows one icon thread at a time; it is set in getView and cleared when the thread ends.
	 */
	private boolean isIconThreadStarted = false;
	private final Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brandlist_activity);
		titleView = (TextView) findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		titleView.setText(R.string.text_title_bar);
		brandListView = (RefreshListView) findViewById(R.id.refreshListView);
		mInflater = getLayoutInflater();
		// Failures are ignored; later code reads the manager through DataSingleton.getInstance()
		// rather than this field.
		try {
			brandMgr = DataSingleton.getInstance(this).brandMgr;

		} catch (Exception e) {
		}
		startComm();
	}

	@Override
	public void onLoginSuccess() {

	}
	/**
	 * Pull-to-refresh sends the same request as startComm, but without the isDownLoadBool check.
	 */
	public void listViewRefresh() {
		startLoading();
		String url = CommToolkit.brandListUrl;
		CommTask commTask = new CommTask();
		commTask.commAsyncGet(getApplicationContext(), 101, url, "");
	}

	protected void OnReceiveData(String string) {
		Log.e("OnReceiveData", "停止更新");
		adapter.notifyDataSetChanged();

		brandListView.onRefreshComplete();
	}

	private void startComm() {
		Log.e("start____load", "___load");
		// Fewer than 8 cached brands, for example 0 on first launch, triggers a download; 8 or
		// more are shown without contacting the server.
		if (DataSingleton.getInstance().brandMgr.brandArray.size() >= 8) {

			refreshContent();
		} else {
			// Stops a second startComm call, such as the one from onResume right after onCreate,
			// from sending another request while one is pending.
			if (!isDownLoadBool) {
				isDownLoadBool = true;
				startLoading();
				String url = CommToolkit.brandListUrl;
				CommTask commTask = new CommTask();
				commTask.commAsyncGet(getApplicationContext(), 101, url, "");
			}

		}

	}
	
	private void refreshContent() {
		fillBrandList(DataSingleton.getInstance().brandMgr.brandArray,this);
	}
	/**
	 * Replaces the adapter each time and re-registers both listeners; brandActivity becomes the
	 * item-click handler.
	 */
	public void fillBrandList(ArrayList<BrandType> blist,BrandActivity brandActivity) {
		adapter = new BrandListAdapter(this);
		int size = blist.size();
		BrandType inf;
		for (int i = 0; i < size; ++i) {

			inf = blist.get(i);
			adapter.add(inf);
		}
		this.brandListView.setAdapter(adapter);
		 brandListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			 //调用主节点相关刷新函数
				@Override
				public void onRefresh() {
					listViewRefresh();
				}
		 });
		 this.brandListView.setOnItemClickListener(brandActivity);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final BrandType item = (BrandType) view.getTag();
		Intent it = new Intent(this, BrandSeriesActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("brandid", item.brandid);
		// A name of exactly one space falls back to ename.
		if(item.name.equalsIgnoreCase(" ")){
			mBundle.putString("brandname", item.ename);
		}else{
			mBundle.putString("brandname", item.name);
		}
		
		it.putExtras(mBundle);
		this.startActivity(it);
	}

	private class BrandListAdapter extends ArrayAdapter<BrandType> {
		private LayoutInflater mInflater = null;
		private Context mcContext = null;
		public BrandListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For example, after rows 0 to 5 are drawn this is 5, and the icon thread covers items
			// 0 to 7.
			maxReachedList = Math.max(maxReachedList,position);
			BrandType item = getItem(position);
			View view = item.getView(mcContext,null);
			view.setTag(item);
			if (!isIconThreadStarted) {
				isIconThreadStarted = true;
				try {
					new Thread(new updateIconRunnable()).start();
				} catch (Exception e) {

				}
			}
			return view;
		}

	}
	private class updateIconRunnable implements Runnable {

		@Override
		public void run() {
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			};
			try {
				ArrayList<BrandType> sgbs = DataSingleton.getInstance().brandMgr.brandArray;
				// For example, maxReachedList 5 with 30 brands gives 8. An empty list gives 0, so
				// get(-1) throws and the catch ends the run.
				int tar = Math.min(maxReachedList + 3, sgbs.size());
				// If the last target item already has an icon, the pass is skipped by jumping to
				// the catch.
				if (sgbs.get(tar - 1).mIcon != null)
					throw new Exception("Finished");
				int pos = 0;
				for (pos = 0; pos < tar; pos += 1) {
					if ((sgbs.get(pos).mIcon) == null) {
						String iconURL = sgbs.get(pos).img;
						Bitmap img = null;
						// Checks the cache first; a downloaded bitmap is saved to the cache, and a
						// failed download leaves the icon null for a later pass.
						img = fileCache.getImage(iconURL);
						if (img == null) {
							img = ImageGetFromHttp.downloadBitmap(iconURL);
							if (img != null) {
								fileCache.saveBitmap(img, iconURL);
								BitmapDrawable bd = new BitmapDrawable(img);
								(sgbs.get(pos)).mIcon = bd;
								mHandler.post(r);
							}
						} else {
							BitmapDrawable bd = new BitmapDrawable(img);
							(sgbs.get(pos)).mIcon = bd;
							mHandler.post(r);
						}
					}
				}

			} catch (Exception e) {
			}
			// Reached on every exit, so the next getView can start another pass; items past tar
			// wait until further rows are drawn.
			isIconThreadStarted = false;

		}

	}
	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			isDownLoadBool = false;
			stopLoading();
			if (msg.what == 1) {
				// success
				try {
					// 101 is the code both request sites pass to commAsyncGet.
					if (getLocationType() == 101) {
						DataSingleton.getInstance().brandMgr
								.parseBrandList(msg.getData()
										.getString("result"));
						refreshContent();
						OnReceiveData("");
					}
				} catch (Exception e) {
					 Toast.makeText(getApplicationContext(),
					 e.getMessage(),
					 Toast.LENGTH_LONG).show();
					return false;
				}
			}

			return false;
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate too, so a first start calls startComm twice; the second call refills
		// from the cache or is stopped by isDownLoadBool.
		startComm();
	}

	
}
