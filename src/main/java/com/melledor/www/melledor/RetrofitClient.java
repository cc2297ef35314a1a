/*
 * Builds one Retrofit instance, lazily and under a lock, with a Gson converter and a fixed base
 * URL, and turns ApiInterface into callable service objects from it.
 */
package com.melledor.www.melledor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the app: Gson answers from the site root that ApiInterface's paths
 * are relative to.
 */
public class RetrofitClient {

    private static final String BASE_URL = "https://www.studyhub.example/";
    private static RetrofitClient mInstance;
    private final Retrofit retrofit;

    private RetrofitClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized RetrofitClient getInstance() {
        if (mInstance == null) {
            mInstance = new RetrofitClient();
        }
        return mInstance;
    }

    /**
     * A new proxy comes back on each call, but every one of them shares this Retrofit and its HTTP
     * client.
     */
    public ApiInterface getApi() {
        return retrofit.create(ApiInterface.class);
    }
}
