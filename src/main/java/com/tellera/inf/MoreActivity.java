/*
 * Shows the "more" tab: a settings list whose rows change with login state, plus the confirmation
 * dialog and account removal behind its logout row. onCreate and refreshView both read the stored
 * account from DataSingleton into loginUser and set islogin. CustomAdapter and the click listener
 * both branch on that flag, so refreshView must call notifyDataSetChanged after any account change
 * to keep rows and click handling in step. When logged in, the header row fills itself through
 * getuserINF, which starts a background thread to download the avatar and hands the bitmap back
 * through mHandler on the main thread. Login and registration screens report back through
 * onActivityResult, which reloads the list when asked.
 */
package com.tellera.inf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.DataSingleton;
import com.baidu.mobstat.StatService;
import com.selvador.interfaces.LoginUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

/*
===============================================================================
 Class   MoreActivity
===============================================================================
*/
public class MoreActivity extends TelleraActivity
{	
	//====== private parameter ======
	private ListView listView;
	private CustomAdapter cAdapter;
	/**
	 * True when DataSingleton returned an account; it selects both the adapter's row set and the
	 * meaning of each clicked position.
	 */
	private boolean islogin = false;
	/**
	 * Holds the last "isreload" result extra; it is only read inside onActivityResult.
	 */
	private boolean isReload = false;
	/**
	 * These three are assigned by getView for the logged-in header row, so they point at the most
	 * recently inflated header; getuserINF and mHandler write into them.
	 */
	private ImageView userImageView;
	private TextView userInfTextView;
	private TextView nameTextView;
	/**
	 * Null when no account is stored; getuserINF and the avatar thread dereference it, so they
	 * only run on the logged-in path.
	 */
	private LoginUser loginUser;
	private TextView itemTextView;
	public static final String LOGIN_MESSAGE = "com.tellera.inf.loginMessage";
	
	//====== public function ======	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because the framework rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_tab_activity);
		
        // A failure reading the account is only printed, leaving islogin at its default false, so
        // the screen falls back to the logged-out rows.
        try
        {
        	loginUser = DataSingleton.getInstance(getApplication()).getAccount(getApplication());
        	
        	if (loginUser != null)
        	{
        		islogin = true;
        	}
        	else 
        	{
        		islogin = false;
        	}        	
		} 
        catch (Exception e)
		{
			e.printStackTrace();
		}

        listView = (ListView)findViewById(R.id.settingList);
        listView.setFastScrollEnabled(true);
        
        cAdapter = new CustomAdapter(this);
		listView.setAdapter(cAdapter);
		
		// Ids equal positions here because CustomAdapter.getItemId returns the position. When
		// logged in, row 0 is the user header and row 1 a blank spacer, so ids 2 to 5 open
		// MoreDetailActivity with type "1" to "4" and id 6 asks to log out. When logged out, ids 0
		// and 1 open login and registration, id 2 is the spacer, and ids 3 to 6 map to type "1" to
		// "4".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id)
			{
				if (islogin)
				{
					if (id == 2)
					{
						Intent intent = new Intent(MoreActivity.this,MoreDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "1");
						intent.putExtras(mBundle);
						MoreActivity.this.startActivity(intent);
					}
					if (id == 3)
					{
						Intent intent = new Intent(MoreActivity.this,MoreDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "2");
						intent.putExtras(mBundle);
						MoreActivity.this.startActivity(intent);
					}
					if (id == 4)
					{
						Intent intent = new Intent(MoreActivity.this,MoreDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "3");
						intent.putExtras(mBundle);
						MoreActivity.this.startActivity(intent);
					}
					if (id == 5)
					{
						Intent intent = new Intent(MoreActivity.this,MoreDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "4");
						intent.putExtras(mBundle);
						MoreActivity.this.startActivity(intent);
					}
					if (id == 6)
					{
						System.out.println("退出帐号");
						quitAction();
					}
				}
				else 
				{	
					// Login and registration share request code 21; onActivityResult does not
					// check the code and only reads the returned "isreload" extra.
					if (id == 0)
					{
						Intent intent = new Intent(MoreActivity.this,UserLoginActivity.class);
						MoreActivity.this.startActivityForResult(intent, 21);
					}
					if (id == 1)
					{
						Intent intent = new Intent(MoreActivity.this,RigisterActivity.class);
						MoreActivity.this.startActivityForResult(intent, 21);
					}
					if (id == 3)
					{
						Intent intent = new Intent(MoreActivity.this,MoreDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "1");
						intent.putExtras(mBundle);
						MoreActivity.this.startActivity(intent);
					}
					if (id == 4)
					{
						Intent intent = new Intent(MoreActivity.this,MoreDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "2");
						intent.putExtras(mBundle);
						MoreActivity.this.startActivity(intent);
					}
					if (id == 5)
					{
						Intent intent = new Intent(MoreActivity.this,MoreDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "3");
						intent.putExtras(mBundle);
						MoreActivity.this.startActivity(intent);
					}
					if (id == 6)
					{
						Intent intent = new Intent(MoreActivity.this,MoreDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("type", "4");
						intent.putExtras(mBundle);
						MoreActivity.this.startActivity(intent);
					} 
				}
					
			}
		});
	}
	
	/**
	 * Asks before logging out. The button labelled "是" is attached as the negative button and is
	 * the only one that acts; the positive "否" button just lets the dialog close.
	 */
	public void quitAction()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("退出");
		alert.setMessage("确定退出此帐号？");
		alert.setPositiveButton("否",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		alert.setNegativeButton("是",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				quitAccount();
			}
		});
		alert.show();
	}
	
	/**
	 * Refreshes even when removal threw, so the list shows whatever DataSingleton now reports; if
	 * removal failed, refreshView still finds the account and the logged-in rows stay.
	 */
	public void quitAccount()
	{

		Log.e("set____remove", "test__remove");
		try 
		{
			Log.e("action____","remove");
			DataSingleton.getInstance(getApplication()).removeAccount(getApplication());
		} 
		catch (Exception e1)
		{
			Log.e("error___error", "error_____");
		}
		
		refreshView();
	}
	
	@Override
	public void onLoginSuccess()
	{
		
	}

	
	/**
	 * Builds rows from two fixed title arrays chosen by islogin. The first entry of
	 * titleAryForLogin never appears as text, because position 0 becomes the user header when
	 * logged in.
	 */
	private class CustomAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		private Context mcContext = null;
		private String[] titleAry = {"登录","注册"," ","建议反馈","关于我们","新浪微博","友情推荐","退出"};
		private String[] titleAryForLogin = {"登录"," ","建议反馈","关于我们","新浪微博","友情推荐","退出"};
		public CustomAdapter(Context context)
		{
			mcContext = context;
			mInflater = LayoutInflater.from(mcContext);
		}
		
		@Override
		public boolean isEnabled(int position) 
		{
			super.isEnabled(position);
			// Disables the blank spacer row: position 1 when logged in, position 2 when logged
			// out. The result of the super call is ignored.
			return islogin?position != 1:position != 2;
		}
		
		
		@Override
		public int getCount() 
		{
			
			// Both branches give 7. When logged in, that covers all of titleAryForLogin; when
			// logged out, it stops before the last entry of titleAry, so "退出" is not shown.
			return islogin?titleAry.length - 1:titleAry.length - 1;
		}

		@Override
		public Object getItem(int position)
		{
			return islogin?titleAryForLogin[position]:titleAry[position];
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			String cellStr = (String) getItem(position);
			if (islogin)
			{
				// Every call inflates a new view and ignores convertView. Position 0 also calls
				// getuserINF, so each redraw of the header reads loginUser again and may start
				// another avatar download.
				if (position == 0)
				{
					convertView = mInflater.inflate(R.layout.setting_item_1, null);
					userImageView = (ImageView)convertView.findViewById(R.id.head_image_view);
					userInfTextView = (TextView)convertView.findViewById(R.id.info_text);
					nameTextView = (TextView)convertView.findViewById(R.id.name_text);
					getuserINF();
				}
				if (position == 1)
				{
					convertView = mInflater.inflate(R.layout.setting_item_3, null);
					TextView textview = (TextView)convertView.findViewById(R.id.cellText);
					textview.setText(cellStr);
				}
				if (position == 2)
				{
					convertView = mInflater.inflate(R.layout.setting_item_2, null);	
					TextView textview = (TextView)convertView.findViewById(R.id.cellText);
					textview.setText(cellStr);
				}
				if (position == 3)
				{
					convertView = mInflater.inflate(R.layout.setting_item_2, null);	
					TextView textview = (TextView)convertView.findViewById(R.id.cellText);
					textview.setText(cellStr);
				}
				if (position == 4)
				{
					convertView = mInflater.inflate(R.layout.setting_item_2, null);	
					TextView textview = (TextView)convertView.findViewById(R.id.cellText);
					textview.setText(cellStr);
				}
				if (position == 5)
				{
					convertView = mInflater.inflate(R.layout.setting_item_2, null);	
					TextView textview = (TextView)convertView.findViewById(R.id.cellText);
					textview.setText(cellStr);
				}
				if (position == 6)
				{
					// The logout row uses its own layout with no title text set; clicks on it
					// reach quitAction through id 6.
					convertView = mInflater.inflate(R.layout.quit_button_item, null);	
				}
			}
			else 
			{
				// When logged out, only the spacer at position 2 gets setting_item_3; position 0
				// and all other rows share setting_item_2.
				if (position == 0)
				{
					convertView = mInflater.inflate(R.layout.setting_item_2, null);	
					TextView textview = (TextView)convertView.findViewById(R.id.cellText);
					textview.setText(cellStr);
				}
				else if(position ==2 )
				{
					convertView = mInflater.inflate(R.layout.setting_item_3, null);	
					TextView textview = (TextView)convertView.findViewById(R.id.cellText);
					textview.setText(cellStr);
				}
				else
				{
					convertView = mInflater.inflate(R.layout.setting_item_2, null);	
					TextView textview = (TextView)convertView.findViewById(R.id.cellText);
					textview.setText(cellStr);
				}
				
			}
			
			
			return convertView;
		}
		
	}
		
	/**
	 * Assumes getView has already set the header views. It builds a comma-separated line of sex,
	 * province and city, skipping empty values and, for the place fields, the literal text "null".
	 * If neither place is present, the placeholder "暂无" is appended. For example, sex "男" with
	 * province "广东" and no city gives "男,广东", while sex alone gives "男,暂无".
	 */
	public void getuserINF()
	{
		String infStr = null;
		
		if (loginUser.nickname != null)
		{
			nameTextView.setText(loginUser.nickname);
		}
		if (loginUser.avatar != null && loginUser.avatar.length() > 0)
		{
			// The download runs off the main thread, and the result comes back through mHandler.
			new Thread (new updateIconRunnable()).start();
		}
		// Set true once a province or city has been appended; while it stays false the placeholder
		// is added below.
		boolean noPlace = false;
		if (loginUser.sex != null && loginUser.sex.length() != 0)
		{
			infStr =  loginUser.sex;
		}
		if (loginUser.province != null && loginUser.province.length() != 0 && !loginUser.province.equalsIgnoreCase("null"))
		{
			noPlace = true;
			if (infStr != null)
			{
				infStr = infStr + "," + loginUser.province;
			}
			else 
			{
				infStr = loginUser.province;
			}
		}
		if (loginUser.city != null && loginUser.city.length() != 0 && !loginUser.city.equalsIgnoreCase("null"))
		{
			noPlace = true;
			if (infStr != null)
			{
				infStr = infStr + "," + loginUser.city;
			}
			else 
			{
				infStr = loginUser.city;
			}
		}
		
		if (!noPlace)
		{
			if (infStr != null)
			{
				infStr = infStr + "," + "暂无";
			}
			else 
			{
				infStr =  "暂无";				
			}
		}
		try 
		{
			// The whole line is URL-decoded as UTF-8 before display, so percent escapes become
			// characters and "+" becomes a space. If decoding throws the caught exception, the
			// text view keeps its previous text.
			String otherStr = URLDecoder.decode(infStr, "utf-8");
			userInfTextView.setText(otherStr);
		} catch (UnsupportedEncodingException e) 
		{
		}
		
	}
	
	/**
	 * Re-reads the account and re-renders the list, so the adapter and the click branches switch
	 * together. A failure is only logged, leaving islogin and the rows as they were.
	 */
	public void refreshView()
	{
		try 
		{
			loginUser = DataSingleton.getInstance(getApplication()).getAccount(getApplication());
			if (loginUser != null)
        	{
        		islogin = true;
        	}
        	else 
        	{
        		islogin = false;
        	}
			cAdapter.notifyDataSetChanged();
		} catch (Exception e)
		{
			Log.e("error", "ttetttt" + e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// a cancelled login or registration returns no data
		isReload = data != null && data.getExtras() != null && data.getExtras().getBoolean("isreload");
		// Only a returned true "isreload" reloads; a false or absent flag keeps the current rows.
		if (isReload)
		{
			refreshView();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reports the page resume to the StatService analytics library; it stays paired with the
		// StatService.onPause call in onPause.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	
	/** Handler */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Both the bitmap message and the empty failure messages arrive here, and only a
			// message carrying a bitmap updates the view, so a failed or undecodable download
			// leaves the old image. The Handler is created while the activity is constructed, so
			// it runs on the main thread, where views may be touched.
			if (msg.obj != null)
			{
				Bitmap bitmap = (Bitmap)msg.obj;
				userImageView.setImageBitmap(bitmap);
			}
		}
	};
	
	/** Thread to update imageview */
	private class updateIconRunnable implements Runnable
	{
		/**
		 * Message code for a result message; failures send this value plus 10.
		 */
		private int mThreadId = 10;
		
		@Override
		public void run()
		{
			// The message is sent even when loading failed, with a null obj.
			Message msg = new Message();
			msg.what = mThreadId;
			msg.obj = loadImageFromNetWork();//获得网络图片 bm
			mHandler.sendMessage(msg);
		}
		
		/** Get bitmap */
		private Bitmap loadImageFromNetWork()
		{
			Bitmap bm = null;
			try 
			{
				// Opens loginUser.avatar over a plain URLConnection and decodes the stream;
				// BitmapFactory returns null for data it cannot decode. On a malformed URL or an
				// I/O error it posts an empty message and returns null, so run then posts a second
				// message with no bitmap.
				URL url = new URL(loginUser.avatar);
				URLConnection conn = url.openConnection(); 
		        //得到输入流 
		        InputStream is = conn.getInputStream();
		        bm = BitmapFactory.decodeStream(is);
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(mThreadId + 10);
			} 
			catch (IOException e) 
			{
				mHandler.sendEmptyMessage(mThreadId + 10);
				e.printStackTrace();
			}
			return bm;
		}
	}
	
}
