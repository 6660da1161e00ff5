/*
 * Sends HTTP GET requests to a camera's CGI endpoints through one shared client and turns the text
 * replies into status codes, booleans, maps, device info and work-mode settings.
 * doHttpGetForContent is the single point where requests go out; the request methods build a URL
 * (mostly from CameraParmeras.BaseUrl), call it, and treat status 200 as success before handing
 * the body to StringParser. Shared state flows through here: getAllWorkModelNewAPP fills
 * CameraParmeras.PhotoModel and VideoModel, and setCurrentWorkModel updates G.dv.Strmode, which
 * setModelPamarsStr reads when TYPE is 0. Every request blocks the calling thread until a reply
 * arrives or a timeout expires.
 */
package com.selnelor.dv.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpProxy
{
	private final static String TAG = "HttpProxy";

	/**
	 * One client is created in the static block and reused by every request in this class.
	 */
	private static HttpClient httpClient = null;

	static
	{
		httpClient = AndroidHttpClient.newInstance("HiCamera");
		// Connection timeout is 2000 ms and socket read timeout 6000 ms, so an unreachable camera
		// fails after about two seconds.
		httpClient.getParams().setParameter("http.connection.timeout", 2000);
		httpClient.getParams().setParameter("http.socket.timeout", 6000);
	}

	/**
	 * Never throws: any exception (timeout, bad URL, refused connection) yields statusCode -1 and
	 * content set to the exception text. Callers must therefore check statusCode before parsing
	 * content; non-200 replies keep their real status and body.
	 */
	public static HttpResult doHttpGetForContent(String url)
	{
		HttpResult result = new HttpResult();

		HttpGet httpget = new HttpGet(url);

		try
		{
			Log.i(TAG, url);
			HttpResponse response = httpClient.execute(httpget);

			HttpEntity entity = response.getEntity();

			result.statusCode = response.getStatusLine().getStatusCode();
			result.content = EntityUtils.toString(entity);
			Log.i(TAG, result.content);
			entity.consumeContent(); // 确保低层的http链接被释放，在使用inputstream时比较需要

		} catch (Exception e) {
			result.statusCode = -1;
			result.content = e.toString();
			e.printStackTrace();
		}

		return result;
	}



	/**
	 * Returns 0 for HTTP 200 and -1 for anything else, including transport failure; the body is
	 * not inspected.
	 */
	public static int doForSuccess(String url)
	{
		Log.d(TAG, "doForSuccess = " + url);
		int resultCode = -1;
		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
		if (httpResult.statusCode == 200) {
			resultCode = 0;
		}
		return resultCode;
	}

	/**
	 * Tri-state result: TRUE for "1", FALSE for "0", and null when the request fails, "enable" is
	 * absent, or the value is anything else such as "2".
	 */
	public static Boolean doForBoolean(String url)
	{
		Boolean result = null;
		String value = HttpProxy.doForStringByKey(url, "enable");
		if (value != null) {
			if (value.equals("1")) {
				result = Boolean.TRUE;
			} else if(value.equals("0")) {
				result = Boolean.FALSE;
			}
		}
		return result;
	}

	public static int doForMap(String url, Map<String, String> map)
	{
		int value = -1;
		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
		if (httpResult.statusCode == 200) {
			// Success needs at least one pair parsed by StringParser, so a 200 reply with no
			// parsable pairs still returns -1.
			int count = StringParser.getKeyValueMap(httpResult.content, map);
			if (count > 0) {
				value = 0;
			}
		}
		return value;
	}



	/**
	 * Negative numbers collapse to -1 so that -1 is the only error marker: "12" gives 12, "-5"
	 * gives -1, "abc" gives -1.
	 */
	public static int doForIntByKey(String url, String key)
	{
		int value = -1;
		String strValue = HttpProxy.doForStringByKey(url, key);
		if (strValue != null) {
			try {
				value = Integer.parseInt(strValue);

				if (value < 0)
					value = -1;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				value = -1;
			}

		}
		return value;
	}

	/**
	 * Returns null on a non-200 reply or when the key is missing from the parsed pairs.
	 */
	public static String doForStringByKey(String url, String key)
	{
		String value = null;

		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

		if (httpResult.statusCode == 200) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			StringParser.getKeyValueMap(httpResult.content, map);
			value = map.get(key);
		}

		return value;
	}

	/**
	 * Returns null unless the reply is 200. Each field keeps its default (empty string or zero)
	 * when the camera sends an empty value.
	 */
	public static CameraInfors doForGetDeviceInfor(String url)
	{
		CameraInfors cameraInfors = null;
		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

		if (httpResult.statusCode == 200) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			StringParser.getMap(httpResult.content, map);

			Log.d("4564132131", "doForGetDeviceInfor" + "  ---------------  " + map.toString());
			String name = "";
			int serialnum = 0;
			String type = "";
			int networkstatus = 0;
			String softversion = "";
			String hardversion = "";
			String startdate = "";
			long runtimes = 0;
			int model = 0;
			int timeout = 0;
			if(!map.get("name").equals(""))
			{
				name = map.get("name");
			}
			if(!map.get("serialnum").equals(""))
			{
				serialnum = Integer.parseInt(map.get("serialnum"));
			}
			if(!map.get("type").equals(""))
			{
				type = map.get("type");
			}
			if(!map.get("networkstatus").equals(""))
			{
				networkstatus = Integer.parseInt(map.get("networkstatus"));
			}
			if(!map.get("softversion").equals(""))
			{
				softversion = map.get("softversion");
			}
			if(!map.get("hardversion").equals(""))
			{
				hardversion = map.get("hardversion");
			}
			if(!map.get("startdate").equals(""))
			{
				startdate = map.get("startdate");
			}
			if(!map.get("runtimes").equals(""))
			{
				// runtimes is parsed as a long, unlike the other numeric fields.
				runtimes = Long.parseLong(map.get("runtimes"));
			}
			if(!map.get("model").equals(""))
			{
				model = Integer.parseInt(map.get("model"));
			}
			if(!map.get("timeout").equals(""))
			{
				timeout = Integer.parseInt(map.get("timeout"));
			}
			cameraInfors = new CameraInfors(name,serialnum,type,networkstatus,softversion,hardversion,startdate,runtimes,model,timeout);
		}

		return cameraInfors;
	}


	/**
	 * On a 200 reply the comma-separated "photo" and "video" entries become arrays, e.g. "a,b"
	 * becomes {"a","b"}; on failure the existing arrays are left unchanged.
	 */
	public static void getAllWorkModelNewAPP()
	{
		String url = CameraParmeras.BaseUrl + "getallworkmode.cgi";
		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

		if (httpResult.statusCode == 200) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			StringParser.getMap2(httpResult.content, map);
			Log.d("4531231","getAllWorkModelNewAPP"+"  ----------------   "+map.toString());
			CameraParmeras.PhotoModel = map.get("photo").split(",");
			CameraParmeras.VideoModel = map.get("video").split(",");

		}
	}

	/**
	 * Returns "" when the request fails, or null when the reply lacks a "workmode" entry.
	 */
	public static String getCurrentWorkModel()
	{
		String url = CameraParmeras.BaseUrl + "getcurworkmode.cgi";
		String workMode = "";

		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

		if (httpResult.statusCode == 200) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			StringParser.getMap(httpResult.content, map);
			workMode = map.get("workmode");
		}

		return workMode;
	}

	/**
	 * 设置工作模式
	 * @param SelectModel
	 */
	public static void setCurrentWorkModel(String SelectModel)
	{
		String url = CameraParmeras.BaseUrl + "setcurworkmode.cgi?";
		url += "-workmode=" + SelectModel;

		if (0 == HttpProxy.doForSuccess(url))
		{
			// Strmode changes only after the camera answers 200, so later TYPE 0 parameter writes
			// target a mode the camera accepted.
			G.dv.Strmode = SelectModel;
		}
	}

	/**
	 * 照片模式 ，视频模式 ，分辨率，格式化SD卡，等
	 * @param value
	 * @param itemName
	 * @param TYPE
	 * @return
	 */
	public static boolean setModelPamarsStr(String value, String itemName, int TYPE) {
		//PhotoMode  type  0    or  1
		if(itemName.contains(" ")) {
			// Names and values are percent-encoded only when they contain a space; otherwise they
			// are placed into the query as given.
			itemName = Uri.encode(itemName,"utf-8");
		}
		if(value.contains(" ")) {
			value = Uri.encode(value,"utf-8");
		}

		// TYPE 0 sends the parameter under the current mode held in G.dv.Strmode; any other TYPE
		// sends it under "System".
		String url = CameraParmeras.BaseUrl+
				"setcurparameter.cgi?-workmode="+(TYPE==0?G.dv.Strmode:"System")+"&-name="+itemName+"&-value="+value;
		Log.d("avbngscvx","setModelPamarsStr"+"  -------------------------   "+url);

		return 0 == HttpProxy.doForSuccess(url);
	}

	/**
	 * 摄像机个人设置参数，USB配置
	 * @param value
	 * @param itemName
	 * @return
	 */
	public static boolean setDevicePamarsStr(String value, String itemName) {
		//PhotoMode  type  0    or  1
		if(itemName.contains(" ")) {
			itemName = Uri.encode(itemName,"utf-8");
		}
		if(value.contains(" ")) {
			value = Uri.encode(value,"utf-8");
		}

		// Same request as setModelPamarsStr with a nonzero TYPE, without the log line.
		String url = CameraParmeras.BaseUrl+
				"setcurparameter.cgi?-workmode="+"System"+"&-name="+itemName+"&-value="+value;

		return 0 == HttpProxy.doForSuccess(url);
	}

	/**
	 * 摄像机个人设置参数，没有value值
	 * @param TYPE
	 * @return
	 */
	public static boolean setDevicePamarsStrNoValue(int TYPE) {

		String url = CameraParmeras.BaseUrl;
		String cgi = "";
		// TYPE 1 sets the camera clock to the phone's current time as 14 digits (yyyyMMddHHmmss),
		// TYPE 2 requests reset.cgi, TYPE 3 formats SD partition 1. Any other TYPE leaves cgi
		// empty, so the bare BaseUrl is requested.
		if(TYPE==1)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());//系统当前时间
			cgi = "setsystime.cgi?-time="+formatter.format(curDate);
		}else if(TYPE==2)
		{
			cgi = "reset.cgi";
		}else if(TYPE==3)
		{
			cgi = "sdcommand.cgi?-format&-partition=1";
		}
		url = url + cgi;
		return 0 == HttpProxy.doForSuccess(url);


	}

	/**
	 * Success means only that the camera answered with status 200; the body is ignored.
	 */
	public static boolean setTimePhoto(int time)
	{
		String url = CameraParmeras.BaseUrl+"settimerinfo.cgi?"+"&-time="+time;
		Log.d("4564513213333", "setModelPamarsStr"+"  ---------------   "+url);

		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

		if (httpResult.statusCode != 200)
			return false;
		else
			return true;
	}

	public static boolean setTimelapseInfo(int time)
	{
		String url = CameraParmeras.BaseUrl+"settimelapseinfo.cgi?"+"-time="+time;
		Log.d("4564513213333", "setModelPamarsStr"+"  ---------------   "+url);

		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);

		if (httpResult.statusCode != 200)
			return false;
		else
			return true;
	}
	/**
	 * VERSION 1 queries getcurallinfo.cgi and other values query getallinfo.cgi. The status code
	 * is not checked, so after a failure the exception text is parsed, and any missing field
	 * appears in the broadcast as the text null.
	 */
	public static void getCameraCurrentInfor( Context mContext,int VERSION){

		//getallinfo.cgi  	getcurallinfo.cgi
		String url = "";
		url = "getallinfo.cgi";
		if(VERSION==1)
		{
			url = "getcurallinfo.cgi";
		}
		url = CameraParmeras.BaseUrl +url;
		HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
		TreeMap<String, String> map = new TreeMap<String, String>();
		StringParser.getMap(httpResult.content, map);
		String mode = map.get("mode");
		// VERSION 2 replies carry a numeric mode that is converted to a mode name through
		// replaceMode.
		if(VERSION==2 && mode != null)
		{
			mode = replaceMode(Integer.parseInt(mode));
		}
		String state= map.get("state");
		String event= map.get("event");
		String pasttime= map.get("pasttime");
		String socketData = "";
		// The JSON-like text is assembled by hand with pairs separated by ';', and the values are
		// inserted without escaping.
		socketData = "{\"mode\":\""+mode+"\";\"state\":\""+state+"\";\"event\":\""+event+"\";\"pasttime\":\""+pasttime+"\"}";
		//发送通知
		Intent intent = new Intent(MessageService.MESSAGE_ACTION);
		// Receivers registered for MessageService.MESSAGE_ACTION read the status text from the
		// "data" extra.
		intent.putExtra("data", socketData);
		mContext.sendBroadcast(intent);

	}

	/**
	 * Maps a numeric mode code to a CameraParmeras mode name, e.g. 22 gives VideoLapse. Codes not
	 * listed, such as 23, return "".
	 */
	public static String replaceMode(int value)
	{
		int selectMode = value;
		String SelectModel ="";
		//   0:NormalPhoto 1:TimerPhoto
		// 20:NormalVideo    21:CarMode    22: VideoLapsetVideo  24:SlowRec
		// 10:Burst    11:PhotoLapse
		switch (selectMode) {
			case 0 :
				//正常拍照
				SelectModel = CameraParmeras.NormalPhoto;
				break;
			case 1 :
				//定时器
				SelectModel = CameraParmeras.TimerPhoto;
				break;
			case 20 :
				//正常视频
				SelectModel = CameraParmeras.NormalVideo;
				break;
			case 21 :
				//车模式
				SelectModel = CameraParmeras.CarMode;
				break;
			case 22 :
				//延时摄影
				SelectModel = CameraParmeras.VideoLapse;
				break;
			case 24 :
				//慢动作视频
				SelectModel = CameraParmeras.SlowRec;
				break;
			case 10 :
				//连拍模式
				SelectModel = CameraParmeras.Burst;
				break;
			case 11 :
				//定时拍摄
				SelectModel = CameraParmeras.PhotoLapse;
				break;
		}
		return  SelectModel;
	}
}
