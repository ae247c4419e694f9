package example;

import android.app.Application;

import com.elrevia.mobads.stub.SCAdSDK;

/**
 * The host app's part: turn the SDK's log on and start it.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SCAdSDK.getINS().setLogEnable(true);
        SCAdSDK.getINS().init(this);
    }
}
