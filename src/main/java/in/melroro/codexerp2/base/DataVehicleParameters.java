/*
 * Holds the settings for one DataVehicle request: a full url or server, port, path and file parts,
 * the connection type, an optional DataTransaction sent with updatecount and returndata, and extra
 * query values.
 */
package in.melroro.codexerp2.base;

import android.util.Log;

import java.util.HashMap;

public class DataVehicleParameters {
 public static String TAG = "DV.D";

 public String server;
 public String port;
 public String path;
 public String file;
 public String connectionType;
 public int updatecount;
 public int returndata;
 public DataTransaction			    data 		= 		null;
 public HashMap<String, String> 	querystring = 		null;
 public String 			    		url 		= 		null;


public DataVehicleParameters()
{
	url     				=    null;
	querystring  			=    null;
}
 
 public void setUrl(String s)
 {
      url = s;
 }
 
 public void addDataTransaction(DataTransaction d)
 {
      data = d;
 }
 
 
 /**
  * Creates the map on first use; a repeated name replaces its value.
  */
 public void addQueryString(String name,String value)
 { 
	 if(querystring == null) 
	 {
		 querystring = new HashMap<String,String> ();
	 }
       Log.d(TAG,"Q.S ADDED");
	 querystring.put(name,value);
 } 


}
