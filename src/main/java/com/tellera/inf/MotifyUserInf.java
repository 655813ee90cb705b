/*
 * Shows a fixed seven-row list of profile fields, with a save button and a back button that closes
 * the screen. It reuses the feedback screen's title and button ids and relabels the send button as
 * "保存" with its own background. MyAdapter gives each position its own layout and writes the row
 * title into that layout's text view; only titles are set from code.
 */
package com.tellera.inf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class MotifyUserInf extends TelleraActivity {

	private ListView listView;
	private MyAdapter mAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_motify_userinf);
		
		listView = (ListView)findViewById(R.id.user_inf_List);
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		
		// These ids are the ones the feedback screen's title bar uses, so more_motify_userinf must
		// contain views with them, or the lookups return null.
		TextView title = (TextView)findViewById(R.id.suggest_title_text);
		title.setText("修改资料");
		Button saveButton = (Button)findViewById(R.id.suggest_send_button);
		saveButton.setText("保存");
		saveButton.setBackgroundResource(R.drawable.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
			}
		});
		
		setBackAction();
	}
	
	public void setBackAction()
	{
		Button backButton = (Button)findViewById(R.id.suggest_back_button);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				
				MotifyUserInf.this.finish();
			}
		});
	}
	
	@Override
	public void onLoginSuccess()
	{
		
	}
	
	private class MyAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater = null;
		private Context mContext = null;
		/**
		 * Position 1 is a blank spacer. The order of the titles must match the position branches
		 * in getView, because each position picks its own layout.
		 */
		private String[] titleAry = {"修改头像"," ","登录邮箱","昵称","性别","生日","现居地"};
		
		public MyAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() 
		{
			
			return titleAry.length;
		}

		@Override
		public Object getItem(int position) 
		{
			
			return titleAry[position];
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Each call inflates a fresh view and ignores convertView. Each layout exposes its
			// title under a different id, from headtext to text5. Position 1 sets no text, and any
			// position past 5 falls through to the address layout, which with a count of 7 means
			// only position 6.
			String cellStr = (String) getItem(position);
			View view;
			if (position == 0)
			{
				view = mInflater.inflate(R.layout.motify_head_img, null);
				TextView textView = (TextView)view.findViewById(R.id.headtext);
				textView.setText(cellStr);
			}
			else if (position == 1)
			{
				view = mInflater.inflate(R.layout.setting_item_3, null);
			
			}
			else if (position == 2)
			{
				view = mInflater.inflate(R.layout.motify_emai_item, null);
				TextView textView = (TextView)view.findViewById(R.id.text1);
				textView.setText(cellStr);
			}
			else if (position == 3)
			{
				view = mInflater.inflate(R.layout.motify_nickname_item, null);
				TextView textView = (TextView)view.findViewById(R.id.text2);
				textView.setText(cellStr);
			}
			else if (position == 4)
			{
				view = mInflater.inflate(R.layout.motify_sex_item, null);
				TextView textView = (TextView)view.findViewById(R.id.text3);
				textView.setText(cellStr);
			}
			else if (position == 5)
			{
				view = mInflater.inflate(R.layout.motify_birthday_item, null);
				TextView textView = (TextView)view.findViewById(R.id.text4);
				textView.setText(cellStr);
			}
			else 
			{
				view = mInflater.inflate(R.layout.motify_address_item, null);
				TextView textView = (TextView)view.findViewById(R.id.text5);
				textView.setText(cellStr);
			}
			return view;
		}
		
	}
}
