/*
 * Holds the app-wide session state (server, port, path, tenant and instance ids, company,
 * employee, decimal settings) in static fields. init_data loads these fields from the default
 * SharedPreferences, and setData writes them back. The static request builders read those fields
 * to attach login identity, an MD5-derived instance hash and the server address to outgoing
 * requests, so they depend on init_data having run first. setInitData accepts a server response
 * only when its use_app flag is Y. It then replaces the shared initdata tables and persists them
 * as JSON, which init_data restores on later starts.
 */
package in.melroro.codexerp2.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import in.melroro.codexerp2.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class MyApplication extends Application
{
	static public String TAG="#MyApp";
	/**
	 * Number of decimal places for quantities, read from the "qty_dec_points" preference, which
	 * the first run of init_data seeds with 2.
	 */
	public static long qty_dec_points;
	public static long value_dec_points;
	/**
	 * Device identifier, empty until init_data reads it from preferences or generates it on first
	 * run.
	 */
	static public String guid="";
	static public String server;
	public static String port;
	
	static public String application_path;
	static public String application_path_sub;
	
	static public String codex_tenentid;
	static public String codex_instanceid;
	static public long CaseWidget=5260;
	static public long WorkWidget=21300;
	static public long Myspace=21500;
	static public long OutsourceWidget=5280;
	static public long WorkspaceWidget=21400;
	static public long TaskWidget=5270;
	static public String codex_company_code;
	static public long codex_companyid;
	static public int codex_stateid;
	static public long codex_datefrom;
	static public long codex_dateto;
	static public String codex_statename;
	static public long codex_empid;
	static public String codex_empname;
	static public String codex_servertitle;
	/**
	 * Shared tables filled either by setInitData from a server response or by init_data from the
	 * stored JSON; haveAppPermission reads its use_app flag.
	 */
	static public DataTransaction initdata=new DataTransaction();
	public static long defaultmenu;
	static public String myName="appmaker.example";
	
	/**
	 * Gives the string statics empty values so they are not null before init_data replaces them
	 * with the stored ones.
	 */
	public MyApplication()
	{
		Log.d(TAG,"myApplication..Creating");
		server="";
		port="";
		application_path="";
		application_path_sub="";
		codex_tenentid="";
		codex_instanceid="";
	}
	
	public static String getFlavor_AllLowercase()
	{
		String temp="";
		try
		{
			temp=temp.trim().toLowerCase();
		}
		catch(Exception e)
		{
			
		}
		return temp;
	}
	
	/**
	 * True only when row 0 of the stored initdata table has use_app equal to Y after trimming and
	 * upper-casing, so " y " also passes.
	 */
	public boolean haveAppPermission()
	{
		String aa=initdata.getData("initdata", 0, "use_app");
		if(aa.trim().toUpperCase().equals("Y")) return true;
		else return false;
	}
	
	/**
	 * A response without use_app Y is rejected before initdata is cleared, leaving the current
	 * data intact; otherwise the four tables replace it and the JSON is saved under "initdata" for
	 * init_data to reload.
	 */
	public boolean setInitData(DataTransaction value)
	{
		String aa=value.getData("initdata", 0, "use_app");
		if(!aa.trim().toUpperCase().equals("Y")) return false;
		initdata.clear();
		initdata.copyTable(value, "initdata");
		initdata.copyTable(value, "menulist");
		initdata.copyTable(value, "sms_status");
		initdata.copyTable(value, "work_type");
		
		setDataString("initdata", initdata.getJSONString());
		Log.d(TAG,"temp"+initdata.getJSONString());
		return true;
		
	}
	/**
	 * Plain id/value holder; the no-argument form starts at 0 and an empty string.
	 */
	public static class Pair
	{
		public long id;
		public String value;
		public Pair(long id,String value)
		{
			this.id=id;
			this.value=value;
		}
		public Pair()
		{
			this.id=0;
			this.value="";
		}
	}
	
	@Override
	protected void finalize() throws Throwable
	{      
		super.finalize();
	}
	
	/**
	 * Inflates toast_warning_layout into a custom toast, puts the message in its txtMessage view
	 * and shows it briefly.
	 */
	public void showWarning(String message)
	{
		Context context = getBaseContext();
		Toast toast;
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_warning_layout, null);
		TextView txtMessage=(TextView)layout.findViewById(R.id.txtMessage);
		txtMessage.setText(message);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * A duration of 0 selects the short toast; any other value, including negatives, selects the
	 * long one.
	 */
	public void showWarning(String message,int duration)
	{
		Context context = getBaseContext();
		Toast toast;
		toast = new Toast(context);
		if (duration==0) toast.setDuration(Toast.LENGTH_SHORT);
		else toast.setDuration(Toast.LENGTH_LONG);
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_warning_layout, null);
		TextView txtMessage=(TextView)layout.findViewById(R.id.txtMessage);
		txtMessage.setText(message);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Same as the short warning toast but inflated from toast_information_layout.
	 */
	public void showInformation(String message)
	{
		Context context = getBaseContext();
		Toast toast;
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_information_layout, null);
		TextView txtMessage=(TextView)layout.findViewById(R.id.txtMessage);
		txtMessage.setText(message);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Reports only that the system has an active network, not that the server can be reached.
	 */
	public boolean isOnline()
	{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null;
	}
	
	
	public int getAlertStyle()
	{
		return R.style.myalertbox;
	}
	
	/**
	 * Stored as a long under "themeid", so it is 0 until setThemeID has been called.
	 */
	public long getThemeID()
	{
		return getDataLong("themeid");
	}
	
	public void setThemeID(long value)
	{
		setDataLong("themeid", value);
	}
	
	
	
	/**
	 * Wraps codex_instanceid in a fixed prefix and suffix and returns its MD5 hex, so the same
	 * instance id always yields the same value; it is recomputed on each call and sent as iguid by
	 * the request builders.
	 */
	public static String getInstanceGUID()
	{
		String guid="";
		guid="INSTANCE_SALT_PREFIX"+codex_instanceid+"INSTANCE_SALT_SUFFIX";
		guid=getMd5Hash(guid);
		Log.d(TAG,"instanceid : "+codex_instanceid);
		Log.d(TAG,"iguid");
		Log.d(TAG,guid);
		return guid;
	}
	
	/**
	 * BigInteger(1, …) reads the digest as positive, and toString(16) drops leading zeros, so the
	 * loop pads back to 32 hex digits; a digest starting with byte 0x0a would otherwise lose its
	 * first character. Returns null when MD5 is unavailable, and getBytes uses the platform
	 * default charset.
	 */
	public static String getMd5Hash(String input)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5 = md.digest(input.getBytes());
			BigInteger number = new BigInteger(1, md5);
			String md5_string = number.toString(16);
			while (md5_string.length() < 32)
				md5_string = "0" + md5_string;
			return md5_string;
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e("MD5", e.getLocalizedMessage());
			return null;
		}
	}
	
	
	public static String getGUID()
	{
		// The pattern yields exactly 14 digits, and every index picked below is 13 or less, so the
		// timestamp characters come from these digits only; the appended UUID text is never
		// indexed, and randomness comes from the separate randomUUID calls.
		SimpleDateFormat sdf = new SimpleDateFormat("ssMMhhyyyyddmm");
		String currentDate = sdf.format(new Date());
		currentDate=currentDate+UUID.randomUUID().toString();
		String GUID="";
		
		// mixes characters of the timestamp+uuid string and fresh uuids with the ids
		GUID="APP:"+
		codex_instanceid+
		currentDate.charAt(7)+":"+
		currentDate.charAt(12)+
		UUID.randomUUID().toString().charAt(0)+
		UUID.randomUUID().toString().charAt(3)+
		currentDate.charAt(0)+":"+
		String.valueOf(codex_empid)+":"+
		currentDate.charAt(13)+
		UUID.randomUUID().toString().charAt(1)+
		currentDate.charAt(2)+
		UUID.randomUUID().toString().charAt(3)+
		":"+String.valueOf(codex_companyid)+":"+
		currentDate.charAt(11)+
		currentDate.charAt(8)+
		currentDate.charAt(3)+
		UUID.randomUUID().toString().charAt(0)+":"+
		UUID.randomUUID().toString().charAt(2)+
		UUID.randomUUID().toString().charAt(1)+
		currentDate.charAt(13)+
		currentDate.charAt(1)+":"+
		codex_tenentid+":"+
		currentDate.charAt(10)+
		UUID.randomUUID().toString().charAt(1)+
		currentDate.charAt(9)+
		currentDate.charAt(6);
		
		
		return GUID;
	}
	
	/**
	 * Joins empid, empname, the current date with era and time zone, and a random long, all
	 * separated by colons; for example, empid 5 and empname "A" give "5:A:<formatted
	 * date>:<random>".
	 */
	public String get_guid()
	{
		String guid_temp="";
		
		SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");
		String date=String.valueOf(new Random().nextLong());
		
		guid_temp=String.valueOf(codex_empid)+":"+codex_empname+":"+ft.format(new Date())+":"+date;
		
		Log.d("Transguid : ",guid_temp);
		
		return guid_temp;  		
	}
	
	public void init_data()
	{
		// An empty stored guid marks the first run, which generates an id and seeds every setting
		// with an empty or zero default.
		guid=getDataString("guid");
		if ("".equals(guid))
		{
			Log.d(TAG,"FIRST TIME");
			// The 14-character pattern keeps every charAt index below within the timestamp digits;
			// the id has no instance, employee, company or tenant parts, unlike getGUID.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
			String currentDate = sdf.format(new Date());
			currentDate=currentDate+UUID.randomUUID().toString();
			String GUID="";
			
			GUID="OR:APP:"+	
			currentDate.charAt(7)+":"+
			currentDate.charAt(12)+
			UUID.randomUUID().toString().charAt(0)+
			UUID.randomUUID().toString().charAt(3)+
			currentDate.charAt(0)+":"+
			currentDate.charAt(13)+
			UUID.randomUUID().toString().charAt(1)+
			currentDate.charAt(2)+
			UUID.randomUUID().toString().charAt(3)+
			":"+currentDate.charAt(11)+
			currentDate.charAt(8)+
			currentDate.charAt(3)+
			UUID.randomUUID().toString().charAt(0)+":"+
			UUID.randomUUID().toString().charAt(2)+
			UUID.randomUUID().toString().charAt(1)+
			currentDate.charAt(13)+
			currentDate.charAt(1)+":"+
			currentDate.charAt(10)+
			UUID.randomUUID().toString().charAt(1)+
			currentDate.charAt(9)+
			currentDate.charAt(6);
			
			
			
			guid=GUID;
			setDataString("initdata", "");
			// The guid is stored upper-cased, and the reread after this block makes the static
			// hold that form as well.
			setDataString("guid", guid.toUpperCase());
			setDataString("server", "");
			setDataString("port", "");
			setDataString("application_path", "");
			setDataString("application_sub", "");
			setDataString("codex_tenentid", "");
			setDataString("codex_instanceid", "");
			setDataString("codex_companyid", "0");
			setDataString("codex_datefrom", "0");
			setDataString("codex_dateto", "0");
			setDataString("codex_company_code", "");
			setDataString("codex_server_title", "");
			setDataString("codex_empid", "0");
			setDataString("codex_empname", "");
			setDataLong("value_dec_points", 2);
			setDataLong("qty_dec_points", 2);
			
			
		}
		guid=getDataString("guid");
		String temp=getDataString("initdata");
		// Stored JSON is loaded only when it is non-empty; on a first run initdata keeps whatever
		// it already holds.
		if(!"".equals(temp))
		{
			initdata.clear();
			initdata.setData(temp);
		}
		
		value_dec_points=getDataLong("value_dec_points");
		qty_dec_points=getDataLong("qty_dec_points");
		server=getDataString("server");
		port=getDataString("port");
		application_path=getDataString("application_path");
		application_path_sub=getDataString("application_path_sub");
		codex_tenentid=getDataString("codex_tenentid");
		codex_instanceid=getDataString("codex_instanceid");
		Log.d(TAG,"From Init"+getDataString("codex_empname"));
		// Any parse failure, such as an empty stored string, sends all five numeric fields back to
		// 0, including those already parsed before the failure.
		try
		{
			codex_companyid=Long .valueOf(getDataString("codex_companyid").toString());
			codex_empid=Long.valueOf(getDataString("codex_empid"));
			codex_stateid=Integer.valueOf(getDataString("codex_stateid"));
			codex_datefrom=Long.valueOf(getDataString("codex_datefrom"));
			codex_dateto=Long.valueOf(getDataString("codex_dateto"));
			Log.d("<MyApplication   > ",String.valueOf(codex_stateid));
		}
		catch(Exception e)
		{
			codex_companyid=0;
			codex_empid=0;
			codex_stateid=0;
			codex_datefrom=0;
			codex_dateto=0;			
		}
		codex_company_code=getDataString("codex_company_code");
		codex_empname=getDataString("codex_empname");
		codex_servertitle=getDataString("codex_server_title");
		codex_statename=getDataString("codex_statename");
		
	}
	
	
	/**
	 * Same fixed-prefix MD5 scheme as getInstanceGUID, but applied to codex_tenentid.
	 */
	public String getTenentGUID()
	{
		String guid="";
		guid="TENANT_SALT_PREFIX"+codex_tenentid+"TENANT_SALT_SUFFIX";
		guid=getMd5Hash(guid);
		Log.d(TAG,"tguid");
		Log.d(TAG,guid);
		return guid;
	}
	
	
	public void setData()
	{
		// Must be called after the statics change for the new values to survive a restart, because
		// init_data reloads from these keys; value_dec_points and qty_dec_points are stored as
		// longs, the rest as strings.
		setDataString("guid", guid.toUpperCase());
		setDataString("codex_server_title", codex_servertitle);
		setDataString("server", server);
		setDataString("port", port);
		setDataString("application_path", application_path);
		setDataString("application_path_sub", application_path_sub);
		setDataString("codex_tenentid", codex_tenentid);
		setDataString("codex_instanceid", codex_instanceid);
		setDataString("codex_companyid", String.valueOf(codex_companyid));
		setDataString("codex_company_code", codex_company_code);
		setDataString("codex_empid", String.valueOf(codex_empid));
		
		setDataString("codex_stateid", String.valueOf(codex_stateid));
		setDataString("codex_statename", codex_statename);
		setDataString("codex_datefrom", String.valueOf(codex_datefrom));
		setDataString("codex_dateto", String.valueOf(codex_dateto));
		setDataString("codex_empname", codex_empname);
		setDataString("codex_menuid", String.valueOf(defaultmenu));
		Log.d(TAG,"from save "+codex_empname);
		setDataLong("value_dec_points", value_dec_points);
		setDataLong("qty_dec_points", qty_dec_points);
		
		
	}
	
	
	/**
	 * Adds a one-record login_user_data table carrying device, user, company, instance id and
	 * hash, tenant id, and the HHmmss time as tot. It leaves connectionType unchanged. The path
	 * joins with a slash, so application_path "erp" and an empty sub give "erp/".
	 */
	static public DataVehicleParameters addBaseParameters(DataVehicleParameters parameters)
	{
	
		Table table=new Table();
		Record record=new Record();
		
		long time=MyDate.getCurrentTime();
		
		
		record.clear();
		record.addField("device","android");
		record.addField("userid",String.valueOf(codex_empid));
		record.addField("login_userid",String.valueOf(codex_empid));
		record.addField("companyid",String.valueOf(codex_companyid));
		record.addField("login_companyid",String.valueOf(codex_companyid));
		record.addField("macid","MyMacID");
		record.addField("irefid",codex_instanceid);
		record.addField("iguid",getInstanceGUID());
		record.addField("trefid",codex_tenentid);
		record.addField("tot",String.valueOf(time));
		
		table.addRecord(record);
		
		parameters.data.addTable("login_user_data", table);
		
		parameters.addQueryString("c1", "1");
		parameters.addQueryString("c2", "1");
		
		Log.d(TAG,"xxx"+application_path_sub);
		parameters.server=server;
		parameters.port=port;
		parameters.path=application_path+"/"+application_path_sub;
		
		
		return parameters;
	}
	
	/**
	 * Sends the same identity fields as query strings instead of a table, without the device
	 * field, and forces the GET method.
	 */
	static public DataVehicleParameters addBaseParameters_GET(DataVehicleParameters parameters)
	{
		long time=MyDate.getCurrentTime();
		
		parameters.addQueryString("userid",String.valueOf(codex_empid));
		parameters.addQueryString("companyid",String.valueOf(codex_companyid));
		parameters.addQueryString("login_companyid",String.valueOf(codex_companyid));
		parameters.addQueryString("macid","MyMacID");
		parameters.addQueryString("irefid",codex_instanceid);
		parameters.addQueryString("iguid",getInstanceGUID());
		parameters.addQueryString("trefid",codex_tenentid);
		parameters.addQueryString("tot",String.valueOf(time));
		parameters.addQueryString("c1", "1");
		parameters.addQueryString("c2", "1");
		Log.d(TAG,"xxx"+application_path_sub);
		parameters.server=server;
		parameters.port=port;
		parameters.path=application_path+"/"+application_path_sub;
		parameters.connectionType="GET";
		
		Log.d("abcd-3",parameters.connectionType);
		return parameters;
	}
	
	
	/**
	 * Unlike addBaseParameters, the record has no device or tot, uses the key "mac", sends empty
	 * session, node and counter fields, and forces POST.
	 */
	static public DataVehicleParameters addlogin_user_data(DataVehicleParameters parameters)
	{
		Table table=new Table();
		Record record=new Record();
		
		MyDate.getCurrentTime();
		
		
		record.clear();
		
		record.addField("login_userid",String.valueOf(codex_empid));
		record.addField("login_companyid",String.valueOf(codex_companyid));
		record.addField("login_session_id","");
		record.addField("nodeid","");
		record.addField("counter_opening_id","");
		record.addField("mac","MyMacID");
			
		record.addField("irefid",codex_instanceid);
		record.addField("iguid",getInstanceGUID());
		
		record.addField("trefid",codex_tenentid);
		
		table.addRecord(record);
		
		parameters.data.addTable("login_user_data", table);
		
		parameters.addQueryString("c1", "1");
		parameters.addQueryString("c2", "1");
		
		Log.d(TAG,"xxx"+application_path_sub);
		parameters.server=server;
		parameters.port=port;
		parameters.path=application_path+"/"+application_path_sub;
		parameters.connectionType="POST";
		
		Log.d("abcd-4",parameters.connectionType);
		return parameters;
	}
	
	/**
	 * Every pair starts with "&", so qry must already contain its "?"; for example, "list.php?x=1"
	 * becomes "list.php?x=1&login_companyid=3&…". tguid and login_session_id are sent empty.
	 */
	static public String Geturl(String qry)
	{
		String temp=qry;
		
		temp=temp+"&login_companyid="+String.valueOf(codex_companyid);
		temp=temp+"&login_userid="+String.valueOf(codex_empid);
		temp=temp+"&login_session_id=";
		temp=temp+"&trefid="+codex_tenentid;
		temp=temp+"&tguid=";
		temp=temp+"&irefid="+codex_instanceid;
		temp=temp+"&iguid="+getInstanceGUID();
		temp=temp+"&nodeid="+"0";
		temp=temp+"&mac="+"MyMacID";
		
		return temp;
	}
	
	/**
	 * Returns 0 when the package cannot be looked up.
	 */
	static public int getVersionCode(Context context)
	{
	  PackageManager manager = context.getPackageManager();
	  int code = 0;
	  try
	  {
	    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	    code = info.versionCode;
	  } catch (PackageManager.NameNotFoundException e)
	  {
	  }
	  return code;
	}

	/**
	 * Returns an empty string when the package cannot be looked up.
	 */
	public static String getVersionName(Context context)
	{
	  PackageManager manager = context.getPackageManager();
	  
	  String versionname = ""; 
	  try
	  {
	    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	    versionname= info.versionName;
	  } catch (PackageManager.NameNotFoundException e)
	  {
	  }
	  return versionname;
	}
	
	/**
	 * commit() writes synchronously and blocks the caller until the value is stored; each call
	 * reopens the default preferences.
	 */
	public void setDataString(String key,String value)
	{
		SharedPreferences spinit = PreferenceManager.getDefaultSharedPreferences(this);	
		SharedPreferences.Editor editor= spinit.edit();
		editor.putString(key,value);
		editor.commit();
	}
	
	public void setDataLong(String key,long value)
	{
		SharedPreferences spinit = PreferenceManager.getDefaultSharedPreferences(this);	
		SharedPreferences.Editor editor= spinit.edit();
		editor.putLong(key,value);
		editor.commit();
	}
	
	/**
	 * Returns "" for a missing key and also when the lookup throws, for example when the key holds
	 * a non-string value.
	 */
	public String getDataString(String key)
	{
		java.lang.String value="";
		try
		{
			SharedPreferences spinit = PreferenceManager.getDefaultSharedPreferences(this);
			value=spinit.getString(key,"");
		}
		catch(Exception e){}
		return value;
	}
	
	/**
	 * Returns 0 for a missing key or when the lookup throws, such as for a key stored as a string.
	 */
	public long getDataLong(String key)
	{
		long value=0;
		try
		{
			SharedPreferences spinit = PreferenceManager.getDefaultSharedPreferences(this);
			value=spinit.getLong(key,0);
		}
		catch(Exception e){}
		return value;
	}

}
