/*
 * AsyncTask that downloads an image from the URL passed to execute and returns it as a Drawable.
 * onPostExecute does nothing, so callers must read the result through get(). A null or empty URL
 * returns null. Connection errors are logged, and a drawable is still built from whatever was
 * decoded.
 */
package com.talletec.featurepoints;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloader extends AsyncTask<String, Void, Drawable>
{
    @Override
    protected Drawable doInBackground(String... params)
    {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        if ((params[0] != null) && !params[0].equals(""))
        {
            try
            {
                URL url;

                url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                inputStream = connection.getInputStream();
            }
            catch (MalformedURLException e)
            {
                Log.e("***", "Error processing web image to drawable MalformedURLException:" + params[0] + " " + e.getMessage());
            }
            catch (IOException e) {
                Log.e("***", "Error processing web image to drawable, connection error 1 IOException:" + params[0] + " "+ e.getMessage());
            }
            finally
            {
                // Decoding sits in finally, so it runs even after a caught exception, when
                // inputStream may still be null.
                bitmap = BitmapFactory.decodeStream(inputStream);
                // The stream is closed, then the connection released, whether or not the download
                // succeeded.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        Log.e("***", "Error closing web image stream:" + params[0] + " " + e.getMessage());
                    }
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }

            // The drawable wraps the decoded bitmap even when decoding produced nothing.
            return new BitmapDrawable(bitmap);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Drawable result) {
    }
}
