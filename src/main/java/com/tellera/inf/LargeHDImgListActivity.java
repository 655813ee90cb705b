/*
 * Shows a product's large images one page at a time, changed by swiping left or right. onCreate
 * reads the start page, title and product id from the intent extras and asks CommTask for the
 * product's image list. The reply fills brandList, and setImgInf then sizes the CacheViewFlipper
 * and loads the start page. Each page load shows the loading dialog and starts an
 * updateIconRunnable thread, which fetches that page's bigUrl and posts the drawable back through
 * mHandler. Swipes reach showNext and showPrevious through the gesture detector, and iCurImg is
 * the page index shared by those methods and the load callback.
 */
package com.tellera.inf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.common.LocalToolkit;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.BrandDetailList;
import com.selvador.interfaces.BrandImgUrl;
import com.http.activity.CommToolkit;

import java.util.ArrayList;

public class  LargeHDImgListActivity  extends TelleraActivity  implements OnMyEventListener
{
	/**
	 * Starting page index from the extras; it is copied into iCurImg only once the image list has
	 * arrived.
	 */
	public int selectedPage = 0;
	public String titleStr = null;
	public String productId = null;
	public ArrayList<BrandImgUrl> mPics;
	public GestureDetector gestureDetector;
	public CacheViewFlipper mVF;

	public BrandDetailList brandList = null;
	
	/**
	 * Index of the page on screen; swipes change it on the UI thread, and each load's callback
	 * compares against it to drop stale images.
	 */
	int iCurImg = 0;

	/**
	 * Created with the activity on the main thread, so runnables posted from loader threads run on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private static final int DIALOG_LOADING = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initialize subviews and actions
		setContentView(R.layout.large_hd_img_activity);
		
		// Callers must pass the selectedpage, titleStr and productId extras; with no extras at all
		// the Bundle is null and the next line throws.
		Bundle pagramsBundle = getIntent().getExtras();
		selectedPage = pagramsBundle.getInt("selectedpage");
		titleStr = pagramsBundle.getString("titleStr");
		productId = pagramsBundle.getString("productId");
		
		TextView titleView=(TextView)findViewById(R.id.top_bar).findViewById(R.id.tv_top);
		titleView.setText(titleStr+"的图片");
		Button backButton=(Button)findViewById(R.id.top_bar).findViewById(R.id.bn_ret);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				stopLoading();
				LargeHDImgListActivity.this.finish();
			}
		});

		mVF = (CacheViewFlipper)findViewById(R.id.vf_pic);
		this.gestureDetector = new GestureDetector(new myGestureListener(mVF, LargeHDImgListActivity.this));

		// Only the list request starts here; the flipper is sized and the first image loaded once
		// CommTask gets the reply.
		getImgInf();
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the gesture detector, whose fling callback changes
		// pages.
		return this.gestureDetector.onTouchEvent(event);
	}

	
	public void getImgInf()
	{
		CommTask task = new CommTask();
		// The reply to this request arrives in CommTask.handleMessage.
		task.commAsyncGet(getApplication(),
				100,
				CommToolkit.productImages,
				productId);
	}
	
	public void setImgInf() {
		Log.e("sfdfdf", "dfdfd");
		// Sized from the number of parsed entries, so page indices run from 0 to size minus one.
		mVF.Initialize(this.brandList.brandArray.size());
		iCurImg = selectedPage;
		startComm();
	}
	
	
	public void startComm() {
		Log.e("start", "as");

		try {
			showDialog(DIALOG_LOADING);

			// start refresh thread
			new Thread(new updateIconRunnable()).start();
		} catch (Exception e) {
		}
	}


	private class updateIconRunnable implements Runnable {
		// The page this load was started for and its image, kept apart from later swipes' loads.
		private final int page = iCurImg;
		private Drawable image = null;

		public void run() {
			Runnable r = new Runnable() {
				public void run() {
					// An image whose page is no longer the current one is dropped; a failed load
					// only closes the dialog and says so.
					if (image == null) {
						Toast.makeText(getApplication(), "操作失败，请稍后再试", Toast.LENGTH_LONG).show();
					} else if (page == iCurImg) {
						mVF.setPageNo(page, image);
					}
					removeDialog(DIALOG_LOADING);
				}
			};

			try {

				// Reads the entry for this load's own page, not iCurImg, which a later swipe may
				// already have moved.
				String url = brandList.brandArray.get(page).bigUrl;
				Log.e("url____", url);

				// get drawable
				Drawable drawable = LocalToolkit.GetDrawableFromURL(url);
				if (drawable != null) {
					image = drawable;
				}
			} catch (Exception e) {
				// nothing to do
			}
			// Posted in every case, so the loading dialog also closes on a null drawable or an
			// exception.
			mHandler.post(r);
		}
	}

	
	public void showNext()
	{
		// With 5 entries and iCurImg at 4, the test 4 < 4 fails and nothing happens; otherwise the
		// index advances before the runnable is built, so the new load captures the new page.
		if (iCurImg < brandList.brandArray.size() -1) {
			
			iCurImg++;
			try {
				showDialog(DIALOG_LOADING);

				// start refresh thread
				new Thread(new updateIconRunnable()).start();
			} catch (Exception e) {
			}
			
		}  
	}
	
	public void showPrevious()
	{
		// Stops at page 0; as in showNext, the index changes first so the new loader captures it.
		if (iCurImg > 0) {
			iCurImg--;
			try {
				showDialog(DIALOG_LOADING);

				// start refresh thread
				new Thread(new updateIconRunnable()).start();
			} catch (Exception e) {
			}
		
		} 
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_LOADING:
				// Only DIALOG_LOADING builds a dialog, an alert holding the loading layout; any
				// other id returns null.
				View loadingView = LayoutInflater.from(this).inflate(
						R.layout.loading_dialog, null);
				dialog = new AlertDialog.Builder(this).setView(loadingView)
						.create();
				break;
			default:
				break;
		}

		return dialog;
	}
	
	@Override
	public void onLoginSuccess() {
		
	}
	
	@Override
	public void onSingleTabClick()
	{
		
	}
	
	@Override
	public void onDoubleClick()
	{
		
	}
	
	private class CommTask extends CommToolkit {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every reply; only a what of 1 carries a result to parse.
			stopLoading();
			if (msg.what == 1) {
				String res = msg.getData().getString("result");
				Log.e("result____", res);

				brandList = new BrandDetailList();
				try {
					// A parse failure is caught and printed, so setImgInf never runs and no page
					// loads.
					brandList.fillDataFromJSON(res);

					setImgInf();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	public class myGestureListener extends GestureDetector.SimpleOnGestureListener {

		private OnMyEventListener mOSTL;

		public myGestureListener(ViewFlipper vg, OnMyEventListener l) {
			
			mOSTL = l;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 响应用户一次点击事件
			return false;  
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			//响应用户双击事件
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 当用户在屏幕上拖动事件完成，并且手指在松开前的瞬间的速度超过了一定的值
			
			// 如果动作不被完成或者不规范,取消此次动作
			if (Math.abs(e1.getX() - e2.getX()) <= 100 ||
			Math.abs(e1.getY() - e2.getY()) >= 200 ||
			Math.abs(velocityX) <= 100) {
			return false;
			}
			// A start to the right of the end point means the finger moved left, which goes to the
			// next page.
			if (e1.getX() > e2.getX()) {
				// Right to left (views exits stage left)
				showNext();
			} else {
				// Left to right (views exits stage right)
				showPrevious();
			}
			return false;
		}

		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below to report this screen's visits to the statistics
		// service.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
