/*
 * Fetches the contents of a template URL with OkHttp and hands the raw response to the caller's
 * Callback. An AsyncTask is used only to build the client and queue the call; OkHttp then does the
 * request on its own threads.
 */
package com.fenrorex.idphoto.camera_preview.presenter;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class TemplatePresenter {

    private static String TAG = TemplatePresenter.class.getSimpleName();

    /**
     * Starts an asynchronous GET of templateUrl. The callback runs on an OkHttp worker thread, not on
     * the UI thread.
     */
    public static void getTemplate(String templateUrl, Callback callback){
        // The task's params are not read; the URL comes from the captured templateUrl argument.
        new AsyncTask<String, Void, Void>(){
            private OkHttpClient client;



            @Override
            protected void onPreExecute() {
                super.onPreExecute();



            }

            @Override
            protected Void doInBackground(String... params) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

                logging.setLevel(HttpLoggingInterceptor.Level.BODY);

                // A new client is built on every call, with 60-second read and connect timeouts.
                client = new OkHttpClient.Builder()
                        .readTimeout(60, TimeUnit.SECONDS)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .build();


                Request request = new Request.Builder().url(templateUrl)
                        .build();

                // enqueue returns immediately, so doInBackground ends before the response arrives
                // and onPostExecute carries no result; success and errors reach only the callback.
                client.newCall(request).enqueue(callback);

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(templateUrl);
    }
}
