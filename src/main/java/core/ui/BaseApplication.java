/*
 * Sets AppContext.context to the Application when the process starts, before any activity replaces
 * it.
 */
package core.ui;

import android.app.Application;

import core.AppContext;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.context = this;
    }

}
