/*
 * Shows a fixed set of pages, one ImageView each, and lets callers move between them by number
 * while handing in the image for the page being shown. Initialize must run first, because
 * setPageNo ignores any number outside the current child count. showNext(Drawable) and
 * showPrevious(Drawable) step one page from mPageNo through setPageNo and then report mPageNo to
 * the listener, even when the step was rejected. The platform's no-argument showNext and
 * showPrevious are overridden to do nothing.
 */
package com.tellera.inf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class CacheViewFlipper extends ViewFlipper
{
	/**
	 * Both start at -1, so the first showNext(d) moves to page 0.
	 */
	int mPageNo = -1;
	int mLastPageNo = -1;
	
	private int TotalNum;
	
	OnPageChangedListener mOPCL;
	Context c;
	MediaPlayer mediaPlayer;
	boolean bPlayMedia = false;
	
	public CacheViewFlipper(Context context) 
	{
		super(context);
		c = context;
		
		this.setInAnimation(AnimationUtils.loadAnimation(c, R.anim.push_left_in));
		this.setOutAnimation(AnimationUtils.loadAnimation(c, R.anim.push_left_out));
	}

	public CacheViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		c = context;
	}

	public void Initialize(int totalNum)
	{
		Log.e("initinit", "gege");
		
		TotalNum = totalNum;
		for(int i=0; i<TotalNum; i++)
		{
			this.addView(new ImageView(c));
		}
	}

	public int getMaxPageNo()
	{
		return TotalNum - 1;
	}

	public void showNext(Drawable d)
	{
		setPageNo(mPageNo + 1, d);
		
		if(mOPCL!=null)
		{
			mOPCL.OnPageChanged(mPageNo);
		}
	}
	
	public void showPrevious(Drawable d) 
	{
		setPageNo(mPageNo - 1, d);
		
		if(mOPCL!=null)
		{
			mOPCL.OnPageChanged(mPageNo);
		}
	}

	@Override
	public void showNext()
	{

	}
	
	@Override
	public void showPrevious() 
	{
		
	}
	
	public void setPageNo(int no, Drawable d)
	{
		Log.e("result____", "no"+no+(d!=null));
		if(no==mPageNo) return;
		
		if(no < 0 || no >= this.getChildCount()) return;
		
		// Moving to a lower page slides right and any other move slides left, so the first move
		// from -1 to 0 counts as forward.
		if(mPageNo > no)
		{
			this.setInAnimation(AnimationUtils.loadAnimation(c, R.anim.push_right_in));
			this.setOutAnimation(AnimationUtils.loadAnimation(c, R.anim.push_right_out));
		}
		else
		{
			this.setInAnimation(AnimationUtils.loadAnimation(c, R.anim.push_left_in));
			this.setOutAnimation(AnimationUtils.loadAnimation(c, R.anim.push_left_out));			
		}
		
		// Only the current and previous pages keep their images: moving 0→1→2 clears page 0 on the
		// step to 2.
		if(mLastPageNo >= 0 && mLastPageNo <= getMaxPageNo()) ((ImageView)this.getChildAt(mLastPageNo)).setImageDrawable(null);
		
		mLastPageNo = mPageNo;
		mPageNo = no;
		
		((ImageView)this.getChildAt(mPageNo)).setImageDrawable(d);
		this.setDisplayedChild(mPageNo);
	}
		
	public void setOnPageChangedListener(OnPageChangedListener l)
	{
		mOPCL = l;
	}
	
	public int getPageNo()
	{
		return mPageNo;
	}
	
	public abstract class OnPageChangedListener
	{
		public abstract void OnPageChanged(int pageNo);
	}
}
