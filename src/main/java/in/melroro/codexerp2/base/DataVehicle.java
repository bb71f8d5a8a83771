/*
 * Sends one HTTP request on a background thread and hands the response text to a listener. A
 * caller fills a DataVehicleParameters, optionally sets a name and listener, and calls
 * sendRequest, which runs downloadURL through doInBackground. downloadURL builds the URL and
 * merges the transaction JSON and extra values into one parameter map. It sends that map as a GET
 * query or a POST form body, and onPostExecute reports the text or "No Data Returned". As an
 * AsyncTask, an instance runs only once; postData is a separate synchronous POST.
 */
package in.melroro.codexerp2.base;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DataVehicle extends AsyncTask<DataVehicleParameters, Void, String> {
   public static String TAG = "DV.";
   
   /**
    * ext carries an error or status message and is "" when a response arrived.
    */
   public interface ResultListerner {
      void datavehicle_result(String vehicle_name,String result,String ext);
   }

   /**
    * Returned unchanged in every callback, so one listener can tell several requests apart.
    */
   String vehicle_name = "";
    
      
   ResultListerner resultListerner = null;
   
   public void setVehicleName(String Name)
   {
      vehicle_name = Name;
   
   }
   
   public void setResultListerner(ResultListerner result)
   {
      resultListerner = result;
   
   }
   /**
    * Returns the body of a 200 response, or "" for any other status or failure.
    */
   public String downloadURL(DataVehicleParameters d) {

       try
       {
           Log.d(TAG,"downloadURL1"+d.server+":"+d.port+"/"+d.path+"/"+d.file);
           Log.d(TAG,"downloadURL1"+d.url);

       }catch (Exception ex){
           Log.d(TAG,"downloadURL1-Err-"+ex.toString());

       }
       StringBuilder builder1 = new StringBuilder();

	   HttpURLConnection conn = null;
       String urlString = "";
       try {


           if(d.url!=null)

           {
               urlString=d.url;
           }
           else
           {
               urlString="";
           }


           if(urlString.trim().equals(""))
          {
              if(!d.port.trim().equals(""))
              {
                  urlString = "http://"+d.server+":"+d.port;
              }
              else
              {
                  urlString = "http://"+d.server;
              }

              if(!d.path.trim().equals(""))
              {
                  urlString=urlString + "/" + d.path  + "/" + d.file;
              }
              else
              {
                  urlString=urlString + "/" + d.file;
              }

          }
           Log.d(TAG,"BEFOR"+urlString);

          HashMap<String, String> querystring_hash   =   new HashMap<>();


           String data = "";
           // A transaction adds its JSON as "data", plus updatecount, returndata and the fixed
           // flags c1 and c2. Without a transaction, only the query-string entries are sent.
           if (d.data != null) {
               data = d.data.getJSONString();
               if (data.trim() != "") {
                   querystring_hash.put("data", data);

               }

               querystring_hash.put("updatecount",String.valueOf(d.updatecount));
               querystring_hash.put("returndata",String.valueOf(d.returndata));
               querystring_hash.put("c1","1");
               querystring_hash.put("c2","1");

           }

           Log.d(TAG, "URL DATA " + data);

          if(d.querystring!=null)
          {
              // Added after the transaction fields, so a key such as "data" here replaces the
              // generated value.
              for (Map.Entry<String, String> entry : d.querystring.entrySet())
              {

                  querystring_hash.put(entry.getKey(),entry.getValue());

              }
          }
           else
          {
              Log.d(TAG,"querystring null");
          }
          Log.d(TAG,"downloadURL3");

           Log.d(TAG,"downloadURL4");
           if(d.connectionType==null)
          {
              d.connectionType = "GET";
          }
           // Any type other than POST, ignoring case and spaces, is sent as GET.
           if(d.connectionType.trim().toUpperCase().equals("POST"))
          {
              URL url1 = new URL(urlString);
              conn = (HttpURLConnection) url1.openConnection();
              conn.setReadTimeout(120*1000);
              conn.setConnectTimeout(120*1000);
              conn.setDoInput(true);
              conn.setDoOutput(true);
              conn.setRequestMethod("POST");
              OutputStream os = conn.getOutputStream();
              BufferedWriter writer = new BufferedWriter(
                      new OutputStreamWriter(os, "UTF-8"));
              // The form body has to be written and closed before getResponseCode below, which
              // waits for the reply.
              String string = getPostDataString(querystring_hash);
              Log.d(TAG,"String:="+string);
              writer.write(string);
              writer.flush();
              writer.close();
              os.close();
          }
           else
          {

              String s = getPostDataString(querystring_hash);

              URL url1;
              // With no parameters, no "?" is added.
              if(!s.trim().equals(""))
              {
                  url1 = new URL(urlString +"?"+ s.trim());
              }
              else
              {
                  url1 = new URL(urlString);
              }
              conn = (HttpURLConnection) url1.openConnection();
              conn.setReadTimeout(120*1000);
              conn.setConnectTimeout(120*1000);
              conn.setDoInput(true); 
              conn.setDoOutput(false);
              conn.setRequestMethod("GET");
          }
           Log.d(TAG,"downloadURL5");
           Log.d(TAG,conn.getURL().toString() );
          // Blocks until the server answers or the 120-second timeouts end.
          int responseCode = conn.getResponseCode();
          if (responseCode == HttpURLConnection.HTTP_OK) {
              BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
              char[] buffer = new char[50];
              int res =0;



              // Reads 50 characters at a time and appends only the count actually filled, stopping
              // when read returns -1.
              while (true)
              {
                  res = br.read(buffer);
                  if(res>=0)
                  {
                      if(res>0)
                      {
                          builder1.append(String.copyValueOf(buffer,0,res));
                      }
                  }
                  else
                  {
                      break;
                  }
              }
              br.close();
          }
		
       } catch (MalformedURLException e) {
           // Error callbacks here run on the background thread. Each error path also leaves the
           // result empty, so onPostExecute then calls the listener a second time with "No Data
           // Returned".
           Log.d(TAG,"1-"+e.getMessage());
           if(resultListerner != null)
           {   resultListerner.datavehicle_result(vehicle_name,
                   		 "",
                          e.getMessage());
           }
          
        } catch (IOException e) {
           Log.d(TAG,"2-"+e.getMessage()+urlString);
           if(resultListerner != null)
          {   resultListerner.datavehicle_result(vehicle_name,
                   		 "",
                          e.getMessage());
          }
           return "";
        }
        catch(Exception e)
       {
           Log.d(TAG,"3-"+e.toString());
           if(resultListerner != null)
          {   resultListerner.datavehicle_result(vehicle_name,
                   		 "",
                          e.getMessage());
          }
           return "";
       }
         return builder1.toString();
   }
   
   
   /**
    * get() blocks the calling thread until the request finishes. An exception from execute or get,
    * including a second execute on the same instance, is reported to the listener and gives "".
    */
   public String sendRequest(DataVehicleParameters d)
   {
   try
   {
	   return execute(d).get();
   }
   
   catch(Exception ex)
   {
       Log.d("xxx", "Exception " + ex.getMessage());
       if(resultListerner != null)
       {
           resultListerner.datavehicle_result(vehicle_name,
                    "",
                   ex.getMessage());
       }
	   return "";
   }
   }

   
   @Override
   protected String doInBackground(DataVehicleParameters... d) {
      // Exactly one parameter object is accepted.
      if(d.length==0 || d.length > 1) return "";
      return downloadURL(d[0]);
   }

    /**
     * Joins the map as key=value pairs separated by &, each side URL-encoded as UTF-8, so {"q": "a
     * b"} gives "q=a+b". Pair order follows HashMap iteration, which is unspecified.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

        }
       return result.toString();
    }

    /**
     * Runs on the calling thread, with no task or listener, and sends the count under the key
     * update_count. Lines of a 200 response are joined without their line breaks. Any other status
     * gives "", and an exception keeps whatever was read before it.
     */
    public String postData(String urlString1, String data, String c1, String c2,long update_count) {
         String response = "";
        try {
            HashMap<String, String> querystring_hash   =   new HashMap<>();
            querystring_hash.put("data", data);
            querystring_hash.put("c1", c1);
            querystring_hash.put("c2", c2);
            querystring_hash.put("update_count", String.valueOf(update_count));


            URL url = new URL(urlString1);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(2*60*1000);
            conn.setConnectTimeout(2*60*1000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(querystring_hash));

            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                while ((line = br.readLine()) != null) {
                    response += line;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
       return response;
    }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      Log.d("XXX","onPreExecute");
   }

   /**
    * Runs on the main thread. A non-blank result reaches the listener with ext ""; a blank one
    * arrives as "" with "No Data Returned".
    */
   @Override
   protected void onPostExecute(String result) {
      super.onPostExecute(result);
      Log.d("XXX","onPostExecute"+result);
      if(resultListerner != null && !result.trim().equals(""))
      {
         
         resultListerner.datavehicle_result(vehicle_name,result,"");
      }
       if(resultListerner != null && result.trim().equals(""))
       {

           resultListerner.datavehicle_result(vehicle_name,"","No Data Returned");
       }
   }
}
