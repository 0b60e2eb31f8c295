/*
 * Holds one shared Retrofit setup for the payment app-info endpoint and hands out a lazily created
 * ApiService. Java runs static fields and static blocks in textual order, so the static block
 * builds okHttpClient before the gson and retrofit initializers run, and retrofit receives the
 * finished client.
 */
package in.dormeno.app.thirdpay.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayApi {

    private static OkHttpClient okHttpClient;

    private static ApiService apiService;

    static{
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // Every call made through the returned service passes through RequestInterceptor.
        builder.addInterceptor(new RequestInterceptor());

        okHttpClient = builder.build();

    }

    /**
     * Gson parses date fields only in this literal pattern, with the T and Z as fixed characters.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .create();
    private static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://pay-api.example/appinfo/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build();

    public static ApiService getApiService() {
        // Created on the first call and reused on every later call.
        if(apiService == null){
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }
}
