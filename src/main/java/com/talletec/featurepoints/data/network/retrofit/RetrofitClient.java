/*
 * Builds a new Retrofit instance on each call, backed by an OkHttp client that sets a User-Agent
 * on every request, resolves hosts through EasyDns and uses 20-second timeouts. Responses are
 * converted with Gson against the base URL from Constants. The interceptor keeps the method and
 * body unchanged, so the User-Agent header is the only difference from what callers send.
 */
package com.talletec.featurepoints.data.network.retrofit;

import android.os.Build;

import com.talletec.featurepoints.utils.Constants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    public static Retrofit getRetrofitClient(){
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // The platform's http.agent property is the preferred base, with the app name and
                // version appended after a space.
                String defaultUserAgent = System.getProperty("http.agent") + " FeaturePoints/9.3.9";
                Request request = original
                        .newBuilder()
                        .method(original.method(), original.body())
                        .build();
                // OkHttp throws when a header value holds characters outside printable ASCII, so
                // the header is set inside a try and the catch builds a safer value.
                try {
                    request = original
                            .newBuilder()
                            .header("User-Agent", defaultUserAgent)
                            .method(original.method(), original.body())
                            .build();
                } catch (Exception e2) {
                    // Header value rejected; fall back to a simple Android user agent
                    StringBuilder userAgent = new StringBuilder();
                    String vmName = System.getProperty("java.vm.name");
                    String vmVersion = System.getProperty("java.vm.version");
                    if (!vmName.isEmpty() && !vmVersion.isEmpty()) {
                        userAgent.append(vmName);
                        userAgent.append("/");
                        userAgent.append(vmVersion);
                        userAgent.append(" ");
                    }
                    userAgent.append("(Linux; Android ").append(Build.VERSION.RELEASE);
                    if(Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0] != null && !Build.SUPPORTED_ABIS[0].isEmpty()){
                        String device = Build.SUPPORTED_ABIS[0];
                        userAgent.append("; Android SDK built for ").append(device);
                    }
                    userAgent.append(" Build/").append(Build.ID).append(") Featurepoints/").append("9.3.9");
                    // The header sent in this branch is the short form, built only from the OS
                    // release, e.g. Android/13 FeaturePoints/ followed by the app version.
                    defaultUserAgent = "Android/".concat(Build.VERSION.RELEASE).concat(" FeaturePoints/").concat("9.3.9");

                    request = original
                            .newBuilder()
                            .header("User-Agent", defaultUserAgent)
                            .method(original.method(), original.body())
                            .build();
                }

                // Only the rebuilt request is forwarded; OkHttp requests are immutable, so the
                // original is left as it was.
                return chain.proceed(request);
            }
        });
        // Host lookups go through EasyDns instead of OkHttp's system resolver.
        httpClient.dns(new EasyDns());
        // Each of the three limits applies on its own, so a slow download that keeps making
        // progress is not cut off after 20 seconds in total.
        httpClient.connectTimeout(20, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);
        httpClient.writeTimeout(20, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = httpClient.build();
        String API_URL = Constants.END_POINT_URL;
        return new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
