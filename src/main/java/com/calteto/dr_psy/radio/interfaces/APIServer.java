/*
 * Declares Retrofit endpoints for the news list, for one news item by its ID, and for registering
 * a token. Each call returns its parsed result asynchronously through the given Callback.
 */
package com.calteto.dr_psy.radio.interfaces;

import com.calteto.dr_psy.radio.gson.GsonStatus;
import com.calteto.dr_psy.radio.gson.News;
import com.calteto.dr_psy.radio.gson.NewsDetailed;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface APIServer {

    public static final String DOMAIN = "https://api.radio-station.example";

    @GET("/get-news")
    public void getNews(Callback<News> callback);

    @GET("/single-news/{ID}")
    public void getNewsDetailed(@Path("ID") int id, Callback<NewsDetailed> callback);

    /**
     * Sends token and platform as form fields in the POST body, and the reply is parsed into
     * GsonStatus.
     */
    @FormUrlEncoded
    @POST("/register-token")
    public void sendToken(@Field("token") String token, @Field("platform") int platform,
                          Callback<GsonStatus> callback);
}
