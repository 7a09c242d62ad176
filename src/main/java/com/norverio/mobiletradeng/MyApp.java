/*
 * Keeps the application context in a static field, set when the process starts, for code that has
 * no Context of its own.
 */
package com.norverio.mobiletradeng;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

public class MyApp extends Application {
    public static Context context;
    public static ViewModelProvider ViewModelProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
