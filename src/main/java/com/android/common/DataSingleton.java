/*
 * Keeps one process-wide holder for the brand manager, the province maps, the cached device id and
 * the logged-in account. getInstance(Context) must run first: it builds the instance, and the
 * no-argument getInstance only returns what was built, or null. The account lives in a
 * ConfigManager store as a "logged" flag plus twelve string keys. setAccount and removeAccount
 * write those keys, and getAccount rebuilds a LoginUser from them.
 */
package com.android.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selvador.interfaces.LoginUser;
import com.tellera.datamanagers.ConfigManager;
import com.tellera.datamanagers.MBrandManager;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSingleton
{
    //单例对象
    private static DataSingleton instance 	= null;
    /**
     * Name of the ConfigManager store shared by getAccount, setAccount and removeAccount, so all
     * three read and write the same keys.
     */
    private static final String mPrefName 	= "CSPref";
    /**
     * Created lazily by whichever account method runs first, using the context passed to that
     * call; later calls reuse it.
     */
    private ConfigManager cfgManager;

    public MBrandManager brandMgr;

    //省市对象
    public TreeMap<Integer, String> mProvinces = new TreeMap<Integer, String>();
    
  //新闻页省市栏目
    public TreeMap<Integer, String> mProvincesNewsTab = new TreeMap<Integer, String>();
    /**
     * Cached account object reused by getAccount; it is reset to null whenever the stored logged
     * flag is false.
     */
    private LoginUser mAccount;
    
  //设备IMEI
    private String deviceID = "";
    
    
    /**
     * Creates the instance on first use with the application context, so the brand manager is not
     * initialized with a short-lived caller context. If the constructor throws, instance stays
     * null and the next call tries again.
     */
    public static DataSingleton getInstance(Context context) throws Exception
    {
    	Log.e("DataSingleton", "testgetInstance");
        if (instance == null) {
            DataSingleton.instance = new DataSingleton(context.getApplicationContext());
        }
        return DataSingleton.instance;
    }
    /**
     * Returns null until getInstance(Context) has succeeded, and again after Destruct.
     */
    public static DataSingleton getInstance()
    {
    	Log.e("DataSingleton", "testnull");
    	return DataSingleton.instance;
    }

    //构造函数
	private DataSingleton(Context context) throws Exception
	{
		Log.e("dataSingleton", "testexception");
		brandMgr = new MBrandManager();
		brandMgr.Initialize(context);
	}
	
	//析构函数
	public void Destruct()
	{
		brandMgr.Destruct();
		brandMgr = null;
		
		// Clearing the static reference lets the next getInstance(Context) build a fresh instance
		// and brand manager.
		instance = null;
	}
	
	/**
	 * Returns null when "logged" is false or missing. Otherwise it refills the cached LoginUser
	 * from the twelve stored keys, each defaulting to an empty string. Fields that are not stored,
	 * such as password, keep their earlier values or their empty defaults.
	 */
	public LoginUser getAccount(Context context)
    {
		if (cfgManager == null)
			cfgManager = new ConfigManager(context, mPrefName);
        boolean logged = this.cfgManager.getBoolean("logged", false);
        Log.e("test____test","testtestresult"+logged);
        if (logged == false)
        {
        	mAccount = null;
        }
        else
        {
            if (mAccount == null)
            	mAccount = new LoginUser();

            mAccount.code 			= this.cfgManager.getString("code", "");
            mAccount.username 		= this.cfgManager.getString("username", "");
            mAccount.userid 		= this.cfgManager.getString("userid", "");
            mAccount.province 		= this.cfgManager.getString("province", "");
            mAccount.city 			= this.cfgManager.getString("city", "");
			mAccount.nickname 		= this.cfgManager.getString("nickname", "");
			mAccount.sex 			= this.cfgManager.getString("sex", "");
			mAccount.avatar 		= this.cfgManager.getString("avatar", "");
			mAccount.userkey 		= this.cfgManager.getString("userkey", "");
			mAccount.email 		    = this.cfgManager.getString("email", "");
            mAccount.birthday 			= this.cfgManager.getString("birthday", "");
            mAccount.br_secret_type 	= this.cfgManager.getString("br_secret_type", "");
        }
        
        return mAccount;
    }
	
	/**
	 * A non-null user sets "logged" and copies the same twelve fields that getAccount reads back;
	 * null has the same effect as removeAccount.
	 */
	public void setAccount(Context context,LoginUser user)
	{
		Log.e("dddddd", "testsave_action");
		if (cfgManager == null)
			cfgManager = new ConfigManager(context, mPrefName);
		
		if (user != null)
		{
			cfgManager.setFieldValue("logged", true);

			cfgManager.setFieldValue("code", user.code);
			cfgManager.setFieldValue("username", user.username);
			cfgManager.setFieldValue("userid", user.userid);
			cfgManager.setFieldValue("province", user.province);
			cfgManager.setFieldValue("city", user.city);
			cfgManager.setFieldValue("nickname", user.nickname);
			cfgManager.setFieldValue("sex", user.sex);
			cfgManager.setFieldValue("avatar", user.avatar);
			cfgManager.setFieldValue("userkey", user.userkey);
			cfgManager.setFieldValue("email", user.email);
			cfgManager.setFieldValue("birthday", user.birthday);
			cfgManager.setFieldValue("br_secret_type", user.br_secret_type);
			
		}
		else
		{
			cfgManager.setFieldValue("logged", false);

			cfgManager.setFieldValue("code", "");
			cfgManager.setFieldValue("username", "");
			cfgManager.setFieldValue("userid", "");
			cfgManager.setFieldValue("province", "");
			cfgManager.setFieldValue("city", "");
			cfgManager.setFieldValue("nickname", "");
			cfgManager.setFieldValue("sex", "");
			cfgManager.setFieldValue("avatar", "");
			cfgManager.setFieldValue("userkey", "");
			cfgManager.setFieldValue("email", "");
			cfgManager.setFieldValue("birthday", "");
			cfgManager.setFieldValue("br_secret_type", "");
		}
	}
	
	//注销帐号
	public void removeAccount(Context context)
	{
		Log.e("remove_action", "testremove");
		if (cfgManager == null)
			cfgManager = new ConfigManager(context, mPrefName);
		cfgManager.setFieldValue("logged", false);

		cfgManager.setFieldValue("code", "");
		cfgManager.setFieldValue("username", "");
		cfgManager.setFieldValue("userid", "");
		cfgManager.setFieldValue("province", "");
		cfgManager.setFieldValue("city", "");
		cfgManager.setFieldValue("nickname", "");
		cfgManager.setFieldValue("sex", "");
		cfgManager.setFieldValue("avatar", "");
		cfgManager.setFieldValue("userkey", "");
		cfgManager.setFieldValue("email", "");
		cfgManager.setFieldValue("birthday", "");
		cfgManager.setFieldValue("br_secret_type", "");
		Log.e("remove_action", "testremove");
	}
	
	//解析省市信息的JSON字符串
		public void parseProvinces(String provinces) throws Exception
		{
			// The map is emptied before parsing. A string that makes the JSONArray constructor
			// throw therefore leaves it empty, and a bad entry partway through leaves it partly
			// filled.
			mProvinces.clear();
			
			JSONArray jsonArray = new JSONArray(provinces);
			
			int pCount = jsonArray.length();
			for (int i = 0; i < pCount; ++i)
			{
				JSONObject jsonObj = jsonArray.getJSONObject(i);
					
				int id = jsonObj.getInt("id");
				String nm = jsonObj.getString("province");
				
				// Keys sort ascending by id, and a repeated id keeps the last name: entries with
				// ids 2, 1, 2 and names B, A, C give {1=A, 2=C}.
				mProvinces.put(id, nm);
			}
			
		}
		
	//解析省市栏目信息的JSON字符
		public void parseProvincesNewsTab(String provinces) throws Exception
		{
			mProvincesNewsTab.clear();
			
			JSONArray jsonArray = new JSONArray(provinces);
			
			int pCount = jsonArray.length();
			for (int i = 0; i < pCount; ++i)
			{
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				int id = jsonObj.getInt("id");
				// Same shape as parseProvinces, but the name comes from the "columnname" field.
				String nm = jsonObj.getString("columnname");
				
				mProvincesNewsTab.put(id, nm);
			}
			
		}
	
	/**
	 * 得到设备号
	 */
	public String getIMEI(Context context)
	{

		// The TelephonyManager lookup happens only while no id is cached; after that the stored
		// value is returned.
		if (deviceID == null||deviceID=="")
		{
			final TelephonyManager tm = (TelephonyManager) context .getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tm.getDeviceId();
		}

		return deviceID;

	}
}
