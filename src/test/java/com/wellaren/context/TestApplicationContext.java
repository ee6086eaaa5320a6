package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric, which picks this class by its name: SoLoader finds no native
 * library folder there, so it is put in test mode before Fresco starts.
 */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
