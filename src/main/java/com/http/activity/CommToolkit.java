/*
 * Wraps HTTP traffic for an Android client. Static endpoint URLs are built from one base address.
 * Blocking GET and form-POST helpers use Apache HttpClient, and AsyncTask subclasses run those
 * helpers off the main thread. Each commAsync method creates a task and executes it. When the task
 * finishes, its onPostExecute packs the outcome into a Message and calls the subclass's
 * handleMessage directly: what 1 with a "result" string on success, or what 0 with an "error"
 * string on failure. getBaseUrl and MD5 build a token from the clock and random characters, which
 * one POST variant splices into its URL. GET results also carry a type code taken from the shared
 * locationType field, so each get must set that field before its task is created.
 */
package com.http.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Subclasses supply handleMessage. It runs on the main thread, called from onPostExecute rather
 * than through a Handler queue, so it executes synchronously as each task completes.
 */
public abstract class CommToolkit implements Handler.Callback {
	/**
	 * Issues a plain GET to the URL exactly as given and returns the whole response body as a
	 * string. Any network or protocol failure propagates as an exception, which the tasks turn
	 * into an Error: result.
	 */
	private static String commHTTPGetBlock(String _url,
			Hashtable<String, String> _params) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpGet getMethod = new HttpGet(_url);
		// 通过HttpClient执行请求，并接收服务器端HttpResponse对象
		HttpResponse response;
			response =  client.execute(getMethod);

			String result =  EntityUtils.toString(response.getEntity());
			return result;
	}
	/**
	 * Encodes the Hashtable entries as a UTF-8 form body; when _params is null the request goes
	 * out with no body. Hashtable enumeration order is not defined, so the field order in the body
	 * may differ from insertion order.
	 */
	private static String commHTTPPostBlock(String _url,String uname,String pwd,
			Hashtable<String, String> _params) throws Exception {
		AbstractHttpClient client = new DefaultHttpClient();
		
		HttpPost postMethod = new HttpPost(_url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (_params != null) {
			Enumeration<String> keys = _params.keys();
			String k, v;
			while (keys.hasMoreElements()) {
				k = keys.nextElement();
				v = _params.get(k);
				params.add(new BasicNameValuePair(k, v));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			postMethod.setEntity(entity);
		}

		// 通过HttpClient执行请求，并接收服务器端HttpResponse对象
		HttpResponse response;
			response = client.execute(postMethod);

			String result = EntityUtils.toString(response.getEntity());
			return result;
	}
	/**
	 * Joins three parts with underscores: the last four clock digits, an MD5 over key, hashA and
	 * those digits, and the eight random characters. For example, date_ "7296" and rand "k3x9a0qz"
	 * give "7296_" plus 32 hex digits plus "_k3x9a0qz".
	 */
	public static String getBaseUrl() {
	    String key = "YOUR_SIGN_KEY";
	    String rand = "";
	    // Casting the long millisecond clock to int keeps only its low 32 bits, so date can be
	    // negative. For "-1294967296" the last four characters are still the digits "7296"; only
	    // strings of four or fewer characters fall back to the fixed value.
	    int date = (int) System.currentTimeMillis(); // 当前时间戳
	    Log.e("time_____", "date" + date);
	    String date_ = String.valueOf(date);
	    int k = date_.length();
	    if (k > 4) {
	        date_ = date_.substring(k - 4, k); // 时间戳末尾4位
	    } else {
	        date_ = "1314";
	    }
	    String bankcode = "0123456789abcdefghijklmnopqrstuvwxyz";
	    SecureRandom random = new SecureRandom();
	    // Each of the eight picks is uniform over the 36 lowercase letters and digits, and
	    // substring(m, m + 1) extracts the single character at index m.
	    for (int j = 0; j < 8; j++) {
	        int m = random.nextInt(bankcode
	                .length()); // 取到随机字符的索引
	        rand = rand + bankcode.substring(m, m + 1); // 根据索引取到8位随机字符
	    }
	    String value1 = key + rand;
	    String hashA = MD5(value1); // 取hashA = MD5(key+随机数)
	    String value2 = key + hashA + date_;
	    String hashB = MD5(value2); // 取得hashB = MD5(key+hashA+date 4位)
	    return date_ + "_" + hashB + "_" + rand;
	}
	/**
	 * Returns the digest as 32 lowercase hex digits, or an empty string if the MD5 algorithm
	 * cannot be obtained.
	 */
	public static String MD5(String s) {
	    MessageDigest digest = null;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "";
	    }

	    // Each char is narrowed to its low eight bits rather than encoded as UTF-8, so only chars
	    // below 256 keep their usual byte form. The key, random characters and hex digits passed
	    // in by getBaseUrl all fall in that range.
	    char[] chars = s.toCharArray();
	    byte[] bytes = new byte[chars.length];
	    for (int i = 0; i < chars.length; i++) {
	        bytes[i] = (byte) chars[i];
	    }
	    byte[] md5Bytes = digest.digest(bytes);
	    StringBuffer hexValue = new StringBuffer();
	    for (int i = 0; i < md5Bytes.length; i++) {
	        // Masking with 0xff maps the signed byte into 0..255. Values below 16 would print as
	        // one hex digit, so the leading zero keeps every byte at two digits; for example, 0x0a
	        // becomes "0a".
	        int val = ((int) md5Bytes[i]) & 0xff;
	        if (val < 16) {
	            hexValue.append("0");
	        }
	        hexValue.append(Integer.toHexString(val));
	    }

	    return hexValue.toString();
	}
	/**
	 * Every URL below is concatenated once, during class initialisation, so reassigning ADDRESS_IP
	 * later leaves them unchanged.
	 */
	public static String ADDRESS_IP = System.getProperty("watchportal.address", "http://www.watchportal.example");
	 public static String zixunweburl = ADDRESS_IP + "/app/showarticlelist";
	 
	 public static String brandListUrl = ADDRESS_IP +"/app/brandlist";
	 
	 public static String weekZixunWebUrl = ADDRESS_IP +"/app/showarticleseven";
	 
	 /**
	  * Static fields initialise in textual order, so versionStr must stay above every URL that
	  * uses it, or those URLs would contain the text null.
	  */
	 public static  String versionStr = "/t/android/";
	 /**
	  * URLs ending in a key segment such as bid/, sid/, lid/, pid/ or id/ expect the caller to
	  * append the id. commAsyncGet does this by joining its base and parameter strings.
	  */
	 public static String selectedBrandZixunWebUrl = ADDRESS_IP + "/app/showarticlebrand" + versionStr + "brand_id/";
	 //后面是品牌id
	 public static String seriesListUrl = ADDRESS_IP + "/app/seriesList" + versionStr + "bid/";
	 
	 public static String productBigListUrl = ADDRESS_IP + "/app/productList" + versionStr + "bid/";
	 
	 public static String shopListUrl = ADDRESS_IP + "/app/shopList" + versionStr + "bid/";
	 
	 public static String brand_introduction_url = ADDRESS_IP + "/app/BrandIntro" + versionStr + "bid/";
	//系列id
	 public static String littleListUrl = ADDRESS_IP + "/app/littleList" + versionStr + "sid/";
	 public static String productLittleListUrl  = ADDRESS_IP + "/app/productList" + versionStr + "sid/";
	 public static String brand_series_url  = ADDRESS_IP + "/app/seriesintro" + versionStr + "sid/";
	//店铺的id
	 public static String addressUrl  = ADDRESS_IP + "/app/shopMap" + versionStr + "id/";
	//lid
	 public static String productLastListUrl  = ADDRESS_IP + "/app/productList" + versionStr + "lid/";
	//pid
	 public static String productDetailUrl  = ADDRESS_IP + "/app/productDetail" + versionStr + "pid/";
	 public static String loginurl =ADDRESS_IP + "/app/login" + versionStr;
	 //动态
	 public static String new_dynamic_url = ADDRESS_IP+"/app/showDynamic" + versionStr;//紧邻version了哦
	 public static String watch_dynamic_url = ADDRESS_IP + "/app/showDynamic/type/1" + versionStr;
	 public static String love_dynamic_url = ADDRESS_IP + "/app/showDynamic/type/5" + versionStr;
	 public static String comment_dynamic_url = ADDRESS_IP + "/app/showComment" + versionStr;
	 //个人中心
	 public static String personalCenterUrl = ADDRESS_IP +"/app/userInfo" + versionStr;
	 public static String love_personalCenter_url = ADDRESS_IP + "/app/showLove" + versionStr;//已喜欢的点评  
	 public static String watch_personalCenter_url = ADDRESS_IP + "/app/showReviews" + versionStr;//已关注
	 //点评评论的地址：
	 public static String brand_comment_detail_url = ADDRESS_IP +"/app/productCommentDetail" + versionStr;
	 //品牌详情页
	 public static String productBaseUrl = ADDRESS_IP + "/app/productBase" + versionStr + "pid/";
	 public static String productImages = ADDRESS_IP + "/app/productImages" + versionStr + "pid/";
	 //品牌资讯轮播图
	 public static String focusImgUrl = ADDRESS_IP + "/app/articleimage" + versionStr;
	 
	 //新浪微博的地址
	 public static String sinaWeiboUrl = "http://e.weibo.com/watchportal";
	 
	 //推荐
	 public static String recommentUrl = ADDRESS_IP +"/app/software" + versionStr;
	 
	 
	 public static String moreAdviseUrl = ADDRESS_IP +"/app/advise" + versionStr;
	 
	 
	 public static String registerUrl = ADDRESS_IP + "/app/register" + versionStr;
	 
	 
	 public static String replyCommentUrl  = ADDRESS_IP + "/app/comment" + versionStr;
	 
	 
	 //点评
	 public static String commentBrandUrl = ADDRESS_IP +"/app/productCommentPublish" + versionStr;
	 public static String commentlistUrl = ADDRESS_IP + "/app/productComments" + versionStr + "pid/";
	  
	 //我的关注：
	 public static String personalAttentionUrl = ADDRESS_IP + "/app/showFollow" + versionStr;
	 
	 //我的粉丝地址
	 public static String personalFansUrl = ADDRESS_IP + "/app/showFans" + versionStr;
	 
	 //我的赞
	 public static String personalPraiseUrl = ADDRESS_IP + "/app/showGood" + versionStr;

	 //取消关注
	 public static String cancelAttentionUrl = ADDRESS_IP + "/app/unFollow" + versionStr;
	 
	 //加关注
	 public static String addAttentionUrl = ADDRESS_IP + "/app/doFollow" + versionStr;
	 //资讯评论
	 public static String newsCommentUrl = ADDRESS_IP + "/iphone/addComment" + versionStr;
	
	 //取消喜欢的地址
	 public static String brandUnloveUrl= ADDRESS_IP +"/app/unlove" + versionStr;
	 public static String brandloveUrl = ADDRESS_IP + "/app/love" + versionStr;
	 
	 
	 //广告的地址
	 public static String ad_base_url = ADDRESS_IP + "/mobile/ad/type/11";//带着解析
	 
	public static final int URL_TYPE_NEWS_YUANCHUANG = 0;

	
	/**
	 * Written by each get before its task is created, and written back by that task just before
	 * its result reaches handleMessage.
	 */
	private int locationType = 0;
	
	/**
	 * setParams must be called before execute, because doInBackground reads mParams on the worker
	 * thread.
	 */
	private class MyPostTask extends AsyncTask<String, Integer, String> {
		private Hashtable<String, String> mParams;
		public void setParams(Hashtable<String, String> p) {
			mParams = p;
		}

		protected String doInBackground(String... params) {
		
			String result = "";
			Log.e("网络未连接的时候_______", "doInBackground");
			// Exceptions are folded into the returned string with an Error: prefix, so
			// onPostExecute can tell failure from a response body without a separate flag.
			try {
			
				String mUrl = params[0];
				result = commHTTPPostBlock(mUrl,"","", mParams);
			} catch (Exception e) {
				String errLog = e.toString();
				result = "Error:" + errLog;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Bundle b = new Bundle();
			Message m = new Message();
			Log.e("网络未连接的时候_______", "onPostExecute");
			if (result != null && !result.startsWith("Error:")) {
				m.what = 1;
				b.putString("result", result);
				
				m.setData(b);
			} else {
				m.what = 0;
				if (result.startsWith("Error:")) {
					// substring(6) drops the six-character Error: prefix, leaving only the
					// exception's own text.
					b.putString("error", result.substring(6));
				} else
					b.putString("error", "Unknown Error");
				m.setData(b);
			}
			handleMessage(m);
		}
	}

	private class MyGetTask extends AsyncTask<String, Integer, String> {
		// The type code of the get that started this task, which a later get may change meanwhile.
		private final int type = locationType;

		protected String doInBackground(String... params) {
			String result = "";
			try {
				result = commHTTPGetBlock(params[0], null);
			
			} catch (Exception e) {
				String errLog = e.toString();
				result = "Error:" + errLog;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Bundle b = new Bundle();
			Message m = new Message();
			if (result != null && !result.startsWith("Error:")) {
				m.what = 1;
				// A bare 1 or 0 body is wrapped as JSON with a status field, so the handler can
				// parse every successful result the same way.
				if (result.equals("1")) {
					b.putString("result", "{\"status\":\"1\"}");
				} else if (result.equals("0")) {
					b.putString("result", "{\"status\":\"0\"}");
				} else {
					b.putString("result", result);
				}
				b.putString("type", type+"");
				m.setData(b);
			} else {
				m.what = 0;
				if (result.startsWith("Error:")) {
					b.putString("error", result.substring(6));
				} else
					b.putString("error", "Unknown Error");
				m.setData(b);
			}
			// The handler reads getLocationType(), so it is set back to this get's code first.
			setLocationType(type);
			handleMessage(m);
		}
	}

	/** 按重试次数读取url内容，全部失败时返回url最后一段路径 */
	private class MyLogGetTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {
			// params[1] is the retry count as text. If it is missing or not a number, the count
			// stays 5; a count of zero or less skips every attempt.
			int tryTimes = 5;
			try {
				tryTimes = Integer.parseInt(params[1]);
			} catch (Exception e) {

			}
			int i = 0;
			while (i < tryTimes) {
				try {
					String url = params[0];
					URL mUrl = new URL(url);
					URLConnection conn = mUrl.openConnection();
					// Each attempt waits at most 5 s to connect and 10 s per read. Any exception,
					// including a timeout, counts as one failed attempt, and the loop retries
					// immediately.
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(5000);
					InputStream is = conn.getInputStream();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer receivedStrBuf = new StringBuffer();
					String inputLine = "";
					// readLine strips line breaks, so the returned text is all lines joined with
					// no separators.
					while ((inputLine = br.readLine()) != null) {
						receivedStrBuf.append(inputLine);
					}
					return receivedStrBuf.toString();
				} catch (Exception e) {
					i++;
				}
			}
			return params[0].substring(params[0].lastIndexOf("/"),
					params[0].length());
		}
	}

	/**
	 * locationType is set first because MyGetTask captures it as its type when constructed. The
	 * URL is _baseUrl followed directly by pagramUrl, with no separator added.
	 */
	public void commAsyncGet(Context ctx, int typeLoc,String _baseUrl,String pagramUrl) {
		setLocationType(typeLoc);
		String mUrl = _baseUrl+pagramUrl;
		Log.e("get_url", mUrl);
		MyGetTask task = new MyGetTask();
		task.execute(mUrl);
	}
	// 方法2
	public void commAsyncGet(Context ctx, String _url, Hashtable<String, String> paraments,
			 int typeLoc) {
		
		// The same ordering applies here: the type must be set before new MyGetTask() so the task
		// records typeLoc.
		setLocationType(typeLoc);
		String mUrl = _url;
		MyGetTask task = new MyGetTask();

		task.execute(mUrl);
	}

	public void commAsyncPostParams(Context ctx, int typeLoc,String _baseUrl,String otherUrl,Hashtable<String, String> params) {
		// Places a fresh getBaseUrl token between the base and the rest of the path, so each call
		// carries a new random part and the current time.
		String mUrl = _baseUrl+getBaseUrl()+otherUrl;
		MyPostTask task = new MyPostTask();
		task.setParams(params);
		task.execute(mUrl);
	}
	// 方法2
	public void commAsyncPostParams(Context ctx, String _url, Hashtable<String, String> params) {
		String mUrl = _url;
		MyPostTask task = new MyPostTask();
		task.setParams(params);
		task.execute(mUrl);
	}

	@SuppressWarnings("unused")
	public void commAsyncPostImgParams(String urlString, Map<String, Object> params,byte[] imgdata,String imgname) {
		new MyPostTask();
	}
	/**
	 * The retry count travels as a string in params[1], which MyLogGetTask parses back into an
	 * int.
	 */
	public void commAsyncLogGet(Context ctx, String url,int retry) {
		MyLogGetTask task = new MyLogGetTask();
		task.execute(url,retry+"");
	}

	/**
	 * While gets overlap, this may hold a later get's code. Inside handleMessage for a get result,
	 * it equals that get's own code.
	 */
	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}
	
	public static String ActLogin = "login";

}
