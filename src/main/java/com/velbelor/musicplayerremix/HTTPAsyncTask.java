package com.velbelor.musicplayerremix;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Performs a GET and passes the page text, or null on any failure, to handleResult on the UI
 * thread. The raw-text twin of JSONAsyncTask.
 */
public abstract class HTTPAsyncTask extends AsyncTask<String, Void, String>
{
    public abstract void handleResult(String result);

    @Override
    protected String doInBackground(String... arg)
    {
        String result = null;
        // The only argument is the URL.
        String url = arg[0];
        HttpURLConnection connection = null;
        BufferedReader rd = null;

        try
        {
            int statusCode = -1;
            // HttpURLConnection does not follow a redirect to another protocol (http to https), so
            // up to five redirects are followed here.
            for (int redirects = 0; redirects <= 5; redirects++)
            {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(1000 * 10);
                // Set socket timeout of 10 seconds
                connection.setReadTimeout(1000 * 10);

                statusCode = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (statusCode < 300 || statusCode > 399 || location == null)
                    break;
                url = new URL(new URL(url), location).toString();
                connection.disconnect();
                connection = null;
            }

            // Any status other than 200 is treated like a network failure and gives a null result.
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder page = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null)
                    page.append(line).append('\n');
                result = page.toString();
            }
            else
            {
                Log.w("com.velbelor.musicplayerremix:WARNING in HTTPAsyncTask doInBackground", "HTTP status " + statusCode);
            }
        }
        catch (UnknownHostException e)
        {
            Log.w("com.velbelor.musicplayerremix:WARNING in HTTPAsyncTask doInBackground", "UnknownHostException - no internet connection may be present");
            result = null;
        }
        catch (SocketTimeoutException e)
        {
            Log.w("com.velbelor.musicplayerremix:WARNING in HTTPAsyncTask doInBackground", "SocketTimeoutException - no internet connection may be present");
            result = null;
        }
        catch (Exception e)
        {
            Log.e("com.velbelor.musicplayerremix:ERROR in HTTPAsyncTask doInBackground", e.getMessage(), e);
            result = null;
        }
        finally
        {
            if (rd != null)
            {
                try
                {
                    rd.close();
                }
                catch (IOException e)
                {
                    // nothing left to read
                }
            }
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // handleResult is called exactly once, with null when nothing was read, so subclasses
        // must treat null as "no data". A cancelled task does not get here.
        try
        {
            handleResult(result);
        }
        catch (Exception e)
        {
            Log.e("com.velbelor.musicplayerremix:ERROR in HTTPAsyncTask onPostExecute", e.getMessage(), e);
        }
    }

}
