/*
 * Builds Retrofit clients that parse JSON with Gson. createApiService builds an OkHttp client with
 * request logging. When the stored user has a non-empty JWT, it also sets 30-second timeouts and
 * adds a network interceptor that puts Accept and Bearer Authorization headers on each request.
 * getService builds a plain Retrofit client for any interface, using Retrofit's default client
 * with no logging or auth header.
 */
package com.quasadex.Bookshelf.services;

import com.quasadex.Bookshelf.BuildConfig;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.repository.QuasadexApiService;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

abstract class BaseApiService {

    static QuasadexApiService createApiService(final String baseUrl) {
    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
    // Bodies hold passwords and tokens: they are logged in debug builds only.
    httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    // The user is read once here, and the interceptor keeps this object for every request the
    // client sends. A later login needs a new createApiService call to get the new token.
    final UserModel user = SharedPrefs.getLocalUser();
        OkHttpClient.Builder httpClient = (new OkHttpClient.Builder()).addInterceptor(httpLoggingInterceptor);
        if (user != null && user.getJwt() != null && !user.getJwt().equals("")) {
            // Only signed-in clients get these timeouts; anonymous clients keep OkHttp's defaults.
            // The settings stay on the builder that is built again below.
            httpClient.readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).build();
            httpClient.addNetworkInterceptor( new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Accept", "application/json")
                            .header("Authorization", "Bearer " + user.getJwt())
                            .method(original.method(), original.body());
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }
        OkHttpClient okHttpClient = httpClient.build();
        // baseUrl must be a valid HTTP URL, or Retrofit's builder throws.
        Retrofit retrofit = (new Retrofit.Builder()).baseUrl(baseUrl).client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(QuasadexApiService.class);
    }

    /**
     * No interceptors are added, so calls made through this service carry no token and are not
     * logged.
     */
    static <T> T getService(String baseUrl, Class<T> serviceClass) {
        Retrofit retrofit = (new Retrofit.Builder()).baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(serviceClass);
    }
}
