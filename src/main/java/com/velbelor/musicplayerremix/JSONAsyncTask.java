/*
 * Performs an HTTP GET or POST on a background thread, reads a 200 response body into one string
 * and parses it into a JSONObject for the subclass's handleResult. A network error, non-200
 * status, blank body or parse error all reach handleResult as null, so subclasses see either a
 * parsed object or null.
 */
package com.velbelor.musicplayerremix;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONAsyncTask extends AsyncTask<String, Void, String>
{
    /**
     * Receives the parsed object, or null on failure; if it throws, onPostExecute logs the error
     * and calls it again with null.
     */
    public abstract void handleResult(JSONObject json);

    @Override
    protected String doInBackground(String... arg)
    {
        String result = "";
        // Arguments are URL, request type and an optional connection timeout in milliseconds; at
        // least two are required because these reads sit outside any try.
        String url = arg[0];
        String requestType = arg[1];
        HttpGet httpget = null;
        HttpPost httppost = null;
        DefaultHttpClient httpclient = null;
        int connectionTimeout = 1000 * 10;
        try
        {
            // A missing or non-numeric third argument keeps the 10 s default and only logs a
            // warning.
            connectionTimeout = Integer.valueOf(arg[2]);
        }
        catch(Exception e)
        {
            Log.w("com.velbelor.musicplayerremix:WARNING in JSONAsyncTask onPostExecute", "connectionTimeout set to default value: " + connectionTimeout);
        }

        try
        {
            // Any type other than get, in any case, is sent as a POST.
            if (requestType.toLowerCase(Locale.US).equals("get"))
                httpget = new HttpGet(url);
            else
                httppost = new HttpPost(url);

            // Set timeout for http request
            HttpParams httpParameters = new BasicHttpParams();
            // The connect timeout comes from the arguments, while the socket read timeout is fixed
            // at 10 s.
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
            // Set socket timeout of 10 seconds
            HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 10);

            httpclient = new DefaultHttpClient(httpParameters);

            // Execute HTTP request
            HttpResponse response;
            if (requestType.toLowerCase(Locale.US).equals("get"))
                response = httpclient.execute(httpget);
            else
                response = httpclient.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            // Only status 200 yields a body; any other code, including other 2xx codes, gives
            // null.
            if (statusCode == 200)
            {
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                try
                {
                    String line = "";
                    // Lines are joined with no separator between them.
                    while ((line = rd.readLine()) != null)
                        result += line;
                }
                finally
                {
                    rd.close();
                }
            }
            else
                result = null;
        }
        catch (UnknownHostException e)
        {
            Log.w("com.velbelor.musicplayerremix:WARNING in JSONAsyncTask onPostExecute", "UnknownHostException - no internet connection may be present");
            result = null;
        }
        catch (ConnectTimeoutException e)
        {
            Log.w("com.velbelor.musicplayerremix:WARNING in JSONAsyncTask onPostExecute", "ConnectTimeoutException - no internet connection may be present");
            result = null;
        }
        catch (ClientProtocolException e)
        {
            result = null;
            e.printStackTrace();
        }
        catch (IOException e)
        {
            result = null;
            e.printStackTrace();
        }
        catch(Exception e)
        {
            result = null;
            e.printStackTrace();
        }
        finally
        {
            // Shuts the connection manager down on every path once the client exists, including
            // failed requests.
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Null here means the request failed or returned a non-200 status.
        if (result == null)
        {
            try
            {
                JSONObject jsonObj = null;
                handleResult(jsonObj);
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.musicplayerremix:ERROR in JSONAsyncTask onPostExecute", e.getMessage(), e);
                JSONObject jsonObj = null;
                handleResult(jsonObj);
            }
        }
        else if (result.trim().length() > 0)
        {
            try
            {
                // Skips any text before the first brace; with no brace indexOf gives -1, substring
                // throws, and the general catch passes null on.
                int jsonStartPos = result.indexOf("{");
                String jsonStr = result.substring(jsonStartPos);

                JSONObject jsonObj = new JSONObject(jsonStr);

                // handle result
                handleResult(jsonObj);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                JSONObject jsonObj = null;
                handleResult(jsonObj);
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.musicplayerremix:ERROR in JSONAsyncTask onPostExecute", e.getMessage(), e);
                JSONObject jsonObj = null;
                handleResult(jsonObj);
            }
        }
        else
        {
            // A body of only whitespace is also reported as null.
            try
            {
                Log.w("com.velbelor.musicplayerremix:WARNING in JSONAsyncTask onPostExecute", "Result is a null string");
                JSONObject jsonObj = null;
                handleResult(jsonObj);
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.musicplayerremix:ERROR in JSONAsyncTask onPostExecute", e.getMessage(), e);
                JSONObject jsonObj = null;
                handleResult(jsonObj);
            }
        }
    }

}
