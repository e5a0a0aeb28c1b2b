/*
 * Application start-up. It sets up logging from AppConfig's debug flag and tag first, so the stack
 * log and anything the model layer logs while opening use that setup.
 */
package com.lenovo.recorder.app;

import android.app.Application;

import com.lenovo.common.util.LogUtil;
import com.lenovo.recorder.model.ModelFactory;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.init(AppConfig.DEBUG, AppConfig.LOG_TAG, true);
        LogUtil.stack(getClass(), "onCreate");

        ModelFactory.open(getApplicationContext());
    }
}
