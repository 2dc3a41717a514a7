/*
 * AsyncTask that sends one HTTPS request and hands the response body to a listener on the main
 * thread. The request is a form-encoded POST when postData is non-null, otherwise a GET. Any
 * failure is logged, and the listener then receives an empty string. It gets the same empty string
 * when the URL is null.
 */
package com.talletec.featurepoints;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

    public class RestfulRequest extends AsyncTask<Void, Void, String>
    {
        public interface OnTaskCompleted {
            void onTaskCompleted(String result);
        }

        /**
         * Must be an https URL, because the connection is cast to HttpsURLConnection; any other
         * scheme fails the cast and is caught as an exception.
         */
        private String travelURL;
        private OnTaskCompleted listener;
        private String postData;

        public RestfulRequest(OnTaskCompleted listener, String url, String postData)
        {
            this.listener = listener;
            this.travelURL = url;
            this.postData = postData;
        }

        @SafeVarargs
        @Override
        protected final String doInBackground(Void... params) {

            // Starts empty, so every failure path returns an empty string.
            String ret = "";
            HttpsURLConnection urlConnection = null;
            StringBuilder result;
            int postDataLength = 0;

            try {
                if (travelURL != null) {
                    URL url = new URL(travelURL);

                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setInstanceFollowRedirects(true);
                    // Timeouts are in milliseconds: 15 s to connect, 10 s for each read.
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.addRequestProperty("User-Agent", Lib.getUserAgent(""));
                    urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty( "charset", "utf-8");

                    if (postData != null)
                    {
                        // Content-Length must count UTF-8 bytes, not characters. For example,
                        // "é=1" is 3 characters but 4 bytes.
                        byte[] postDataBytes = postData.getBytes(Charset.forName("UTF-8"));
                        postDataLength = postDataBytes.length;

                        // The method and length are set before getOutputStream, which opens the
                        // request body.
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(postData);

                        writer.flush();
                        writer.close();
                        os.close();
                    }
                    else
                        urlConnection.setRequestMethod("GET");

                    urlConnection.connect();

                    result = new StringBuilder();

                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String inputLine;
                    // readLine strips line breaks, so a multi-line body arrives as one joined
                    // line.
                    while ((inputLine = in.readLine()) != null)
                        result.append(inputLine);

                    ret = result.toString();
                }
            }
            catch (MalformedURLException m) {
                Log.e("**", "MalformedURLException: " + m.getMessage());
            }
            catch (Exception e) {
                Log.e("**", "Exception: " + e.getMessage());
            }
            finally {
                // Runs after success or failure, so the connection is always released.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread with the body, or with an empty string after a failure.
            listener.onTaskCompleted(s);
        }
    }
