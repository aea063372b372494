/*
 * Declares one Retrofit endpoint, current.php, whose reply arrives asynchronously parsed into
 * GsonRadioInfo.
 */
package com.calteto.dr_psy.radio.interfaces;

import com.calteto.dr_psy.radio.gson.GsonRadioInfo;

import retrofit.Callback;
import retrofit.http.GET;

public interface APISong {

    public static final String DOMAIN = "https://r.radio-station.example/";

    @GET("/current.php")
    void getInfo(Callback<GsonRadioInfo> callback);
}
