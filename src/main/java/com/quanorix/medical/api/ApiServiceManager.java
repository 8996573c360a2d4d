/*
 * Builds the Retrofit client for the kiosk API once, on first use, and exposes each endpoint as a
 * static method that returns an unstarted Call. The caller chooses execute or enqueue and cancels
 * if needed. Responses are parsed by Gson into JsonArray, JsonElement or a list of
 * BasicIssueEntity, whose SerializedName fields name the JSON keys.
 */
package com.quanorix.medical.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quanorix.medical.database.tables.BasicIssueEntity;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The kiosk's API. Every callback runs on the main thread.
 */
public final class ApiServiceManager {

    /**
     * The vendor's API host.
     */
    public static final String BASE_URL = "http://kiosk-vendor.example/api/";

    /**
     * Paths resolve against BASE_URL and every argument goes out as a query parameter, so
     * getData(5, "abc") requests data?app_id=5&device_id=abc.
     */
    private interface KioskApi {
        @GET("data")
        Call<JsonArray> getData(@Query("app_id") int appId, @Query("device_id") String deviceId);

        @GET("colors")
        Call<JsonElement> getColors(@Query("app_id") int appId);

        @GET("purchase")
        Call<JsonElement> sendPurchaseInfo(@Query("device_id") String deviceId, @Query("item_id") int itemId);

        /**
         * Answers status (negative: refused), msg and validDueDate.
         */
        @GET("code")
        Call<JsonElement> sendKodUsage(@Query("device_id") String deviceId, @Query("code") String code, @Query("item_id") int itemId);

        @GET("log")
        Call<JsonElement> sendLog(@Query("item_id") int itemId, @Query("device_id") String deviceId);

        @GET("leaflets")
        Call<List<BasicIssueEntity>> getBasicIssues();
    }

    /**
     * Created on the first call to api() and kept for the life of the process.
     */
    private static KioskApi sApi;

    /**
     * Synchronized so that two threads calling at once still build a single client.
     */
    private static synchronized KioskApi api() {
        if (sApi == null) {
            // The callback executor posts each enqueue callback to this main-looper handler; a
            // Call run with execute() is not affected and returns on the calling thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sApi = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(KioskApi.class);
        }
        return sApi;
    }

    public static Call<JsonArray> getData(int appId, String deviceId) {
        return api().getData(appId, deviceId);
    }

    public static Call<JsonElement> getColors(int appId) {
        return api().getColors(appId);
    }

    public static Call<JsonElement> sendPurchaseInfo(String deviceId, int itemId) {
        return api().sendPurchaseInfo(deviceId, itemId);
    }

    public static Call<JsonElement> sendKodUsage(String deviceId, String code, int itemId) {
        return api().sendKodUsage(deviceId, code, itemId);
    }

    public static Call<JsonElement> sendLog(int itemId, String deviceId) {
        return api().sendLog(itemId, deviceId);
    }

    public static Call<List<BasicIssueEntity>> getBasicIssues() {
        return api().getBasicIssues();
    }
}
