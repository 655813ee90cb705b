/*
 * Shows a four-column grid of picture thumbnails whose URLs, along with a title, product id and
 * love flag, arrive in the launching intent. A background thread started from the adapter
 * downloads the thumbnails into a Drawable array indexed by grid position, and after each image
 * posts a refresh to the UI thread. The love button either sends a love or unlove request tagged
 * 50 or, when nobody is logged in, opens login and sets isneed so that onResume reloads the flag
 * through getFavor (tag 40). CommTask.handleMessage applies both replies to isloved and the button
 * image. Back, by button or key, returns isloved to the caller.
 */
package com.tellera.inf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.DataSingleton;
import com.android.common.LocalToolkit;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.BrandDetail;
import com.selvador.interfaces.LoginUser;
import com.http.activity.CommToolkit;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PicsListActivity extends TelleraActivity implements AdapterView.OnItemClickListener {

	private GridView mGv;
	private Button plButton;
	private Button loveButton;
	private LoginUser loginUser;
	public MainGridViewAdapter mAdapter;
	public ArrayList<String> picsArray = new ArrayList<String>();
	public JSONObject imgObject = new JSONObject();
	/**
	 * Seeded from the intent's "loveBool". It changes only when a server reply confirms the
	 * change, and backAction hands it back.
	 */
	private boolean isloved = false;
	/**
	 * Set when the love button sends a logged-out user to login; onResume then calls getFavor
	 * once, which clears it.
	 */
	private boolean isneed = false;
	public String title;
	public String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pics_list_activity);

		Bundle pagramsBundle = this.getIntent().getExtras();

		// The intent must carry these extras, and "pics" must be present, because the grid and
		// adapter call size() on picsArray.
		title = pagramsBundle.getString("title");
		pid = pagramsBundle.getString("pid");
		isloved = pagramsBundle.getBoolean("loveBool");
		picsArray = pagramsBundle.getStringArrayList("pics");

		plButton = (Button) this.findViewById(R.id.bar_pl_list);
		loveButton = (Button) this.findViewById(R.id.bar_love_list);

		plButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomBarAction(1);

			}

		});
		loveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomBarAction(2);

			}

		});

		Button backButton = (Button) this.findViewById(R.id.top_bar).findViewById(R.id.bn_ret);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				backAction();
			}
		});

		TextView titleView = (TextView) this.findViewById(R.id.top_bar).findViewById(R.id.tv_top);

		String titleStr = title + "的图片";

		titleView.setText(titleStr);
		mGv = (GridView) findViewById(R.id.gridListView);
		mGv.setOnItemClickListener(this);
		fillGridView();

	}

	public void backAction() {
		Intent it = new Intent(this, BrandDetailActivity.class);
		Bundle mBundle = new Bundle();

		mBundle.putBoolean("loveBool", isloved);

		it.putExtras(mBundle);
		this.setResult(Activity.RESULT_OK, it);
		finish();
	}

	/**
	 * Index 1 opens the comments for pid and index 2 toggles love; any other value does nothing.
	 */
	public void bottomBarAction(int buttonIndex) {

		if (buttonIndex == 1) {

			Intent it = new Intent(this, BrandCommentActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("pid", pid);
			it.putExtras(mBundle);
			startActivity(it);

		} else if (buttonIndex == 2) {
			try {
				// If getAccount throws, loginUser keeps whatever value an earlier call stored.
				loginUser = DataSingleton.getInstance(this.getApplication()).getAccount(this.getApplication());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (loginUser != null) {
				CommTask task = new CommTask();
				String url;
				// The URL is chosen from the current state, which is not flipped here. For userid
				// 7, key abc and pid 12, a not-loved item gives brandloveUrl +
				// "loginid/7/loginkey/abc/id/12".
				if (isloved) {
					url = CommToolkit.brandUnloveUrl + "loginid/" + loginUser.userid + "/loginkey/" + loginUser.userkey + "/id/" + pid;
				} else {
					url = CommToolkit.brandloveUrl + "loginid/" + loginUser.userid + "/loginkey/" + loginUser.userkey + "/id/" + pid;
				}
				// Tag 50 is what handleMessage reads back through getLocationType; the loading
				// indicator is cleared there.
				task.commAsyncGet(getApplicationContext(), url, null, 50);
				startLoading();

			} else {
				Intent it = new Intent(this, UserLoginActivity.class);
				Bundle mBundle = new Bundle();
				it.putExtras(mBundle);
				isneed = true;
				this.startActivityForResult(it, 3);

			}

		}

	}

	/**
	 * Reuses an adapter that is already set. A new one fixes the column count and sizes the
	 * drawable array to picsArray at that moment.
	 */
	void fillGridView() {
		// 初始化状态
		mAdapter = (MainGridViewAdapter) mGv.getAdapter();
		if (null == mAdapter) {
			mAdapter = new MainGridViewAdapter(this);
		}
		mGv.setAdapter(mAdapter);
		Log.e("number_____s", "test" + picsArray.size());

	}

	private class CommTask extends CommToolkit {

		public boolean handleMessage(Message msg) {
			// Runs for every reply, including failures (msg.what other than 1), so the indicator
			// never stays up.
			stopLoading();
			// Replies tagged 50, the love or unlove request, flip the state; the reply tagged 40,
			// the product from getFavor, sets it from its favor.
			if (msg.what == 1 && getLocationType() == 40) {
				BrandDetail detail = new BrandDetail();
				try {
					detail.fillDataFromJSON(msg.getData().getString("result"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any favor other than "1" or "0", including null after a parse failure, leaves
				// the state and button unchanged.
				if ("1".equalsIgnoreCase(detail.favor)) {
					isloved = true;
					loveButton.setBackgroundResource(R.drawable.xh_h);
				} else if ("0".equalsIgnoreCase(detail.favor)) {
					isloved = false;
					loveButton.setBackgroundResource(R.drawable.xh);
				}
			}
			if (msg.what == 1 && getLocationType() == 50) {
				String res = msg.getData().getString("result");
				JSONObject mainObject;

				try {
					mainObject = new JSONObject(res);// 解析服务器信息
					// optString yields an empty string when status is missing, so that case shows
					// the failure toast; a reply that fails to parse is only logged.
					if (mainObject.optString("status").equalsIgnoreCase("1")) {
						if (isloved) {
							isloved = false;
							loveButton.setBackgroundResource(R.drawable.xh);
						} else {
							isloved = true;
							loveButton.setBackgroundResource(R.drawable.xh_h);
						}
					} else {
						Toast.makeText(getApplication(), "操作失败，请稍后再试", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	};

	public class MainGridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private Context mCtx = null;
		int colNum;

		public MainGridViewAdapter(Context ctx) {
			super();
			
			this.mCtx = ctx;
			colNum = 4;
			mInflater = LayoutInflater.from(mCtx);
			mGv.setNumColumns(colNum);
			// Sized once; each grid position indexes straight into this array, in parallel with
			// picsArray.
			DrawableArray = new Drawable[picsArray.size()];

		}

		/**
		 * Keeps to one loader thread at a time: getView sets it before starting a thread and run
		 * clears it at the end.
		 */
		private boolean isIconThreadStarted = false;
		/**
		 * Created on the UI thread during onCreate, so runnables posted to it run there.
		 */
		private final Handler mHandler = new Handler();
		private Drawable[] DrawableArray;

		// Loads the missing thumbnails in the background and refreshes the grid after each one
		private class updateIconRunnable implements Runnable {

			@Override
			public void run() {

				Runnable r = new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();

					}
				};

				try {
					String url;
					isIconThreadStarted = true;
					int tar = picsArray.size();

					for (int pos = 0; pos < tar; pos++) {
						url = picsArray.get(pos);
						Log.e("current_url", "test" + url);

						// Only empty slots are fetched, so a later pass skips images already
						// loaded. A download that returns null stays empty and is retried next
						// pass.
						if (DrawableArray[pos] == null) {
							Drawable drawable = LocalToolkit.GetDrawableFromURL(url);
							if (drawable != null) {
								mAdapter.DrawableArray[pos] = drawable;
								mHandler.post(r);
							}
						}

					}

				} catch (Exception e) {

				}
				// Reached even when an exception ends the loop early, so a later getView can start
				// another pass.
				isIconThreadStarted = false;
			}
		}

		@Override
		public int getCount() {

			return picsArray.size();

		}

		@Override
		public Object getItem(int position) {

			return picsArray.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				v = mInflater.inflate(R.layout.single_iv, null);

			}

			ImageView iv = (ImageView) v.findViewById(R.id.iv_img);

			int length = picsArray.size();
			if(position < length){

			if (DrawableArray[position] != null) {
				iv.setBackgroundDrawable(DrawableArray[position]);
			} else {
				// Placeholder colour until the thread fills this slot and the posted refresh
				// redraws it.
				iv.setBackgroundColor(mCtx.getResources().getColor(R.color.detail_text_color));
			}

			// Any getView while no pass is running starts one, so scrolling after a pass ends
			// retries missing thumbnails.
			if (!isIconThreadStarted) {
				isIconThreadStarted = true;

				try {
					new Thread(new updateIconRunnable()).start();

				} catch (Exception e) {

				}
			}
			}
			return v;

		}

	}


	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {

		// Also gives the button its first image, taken from the intent's flag.
		if (isloved) {
			loveButton.setBackgroundResource(R.drawable.xh_h);
		} else {
			loveButton.setBackgroundResource(R.drawable.xh);

		}
		if (isneed) {
			getFavor();
		}
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * isneed is cleared first, so each login detour triggers one fetch. Logged out, pid 12 gives
	 * productBaseUrl + "12/loginid//loginkey/"; the reply is tagged 40.
	 */
	public void getFavor() {
		isneed = false;
		try {
			loginUser = DataSingleton.getInstance(this.getApplication()).getAccount(this.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url;
		if (loginUser != null) {
			url = CommToolkit.productBaseUrl + pid + "/loginid/" + loginUser.userid + "/loginkey/" + loginUser.userkey;

		} else {
			url = CommToolkit.productBaseUrl + pid + "/loginid//loginkey/";

		}

		CommTask task = new CommTask();
		task.commAsyncGet(getApplicationContext(), url, null, 40);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of back is consumed, so that press goes through backAction and returns
		// the love flag.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backAction();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onLoginSuccess() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Passes the tapped position as the page to open, with title and product id, but not the
		// URL list.
		Intent it = new Intent(this, LargeHDImgListActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putInt("selectedpage", position);
		mBundle.putString("titleStr", title);
		mBundle.putString("productId", pid);
		it.putExtras(mBundle);

		startActivity(it);

	}
}
