package com.fentavik.web;

import android.content.Context;

/**
 * The object that the customer-service page sees as "Android".
 */
public class WebAppInterface {
    private final Context context;

    public WebAppInterface(Context context) {
        this.context = context;
    }
}
