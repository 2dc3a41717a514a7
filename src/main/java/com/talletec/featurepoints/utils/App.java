package com.talletec.featurepoints.utils;

import android.app.Application;

import com.talletec.featurepoints.data.network.retrofit.RetrofitClient;

import retrofit2.Retrofit;

/**
 * The application: holds the Retrofit client for the backend at Constants.END_POINT_URL.
 */
public class App extends Application {

    public Retrofit mRetrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        mRetrofit = RetrofitClient.getRetrofitClient();
    }
}
