package com.calteto.dr_psy.radio.gson;

/**
 * Answer of POST /register-token.
 */
public class GsonStatus {

    private String status;

    public String getStatus() {
        return status;
    }
}
