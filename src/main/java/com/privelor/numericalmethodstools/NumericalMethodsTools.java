/*
 * Blocks the main thread for two seconds when the application process starts, before any activity
 * is created.
 */
package com.privelor.numericalmethodstools;

import android.app.Application;
import android.os.SystemClock;

public class NumericalMethodsTools extends Application {
    @Override
    public void onCreate(){
        super.onCreate();
        SystemClock.sleep(2000);
    }
}
