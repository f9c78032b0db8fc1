/*
 * Application subclass that stores itself in a static field so getContext can return a Context
 * from anywhere.
 */
package com.telbemex.mobil;

import android.app.Application;
import android.content.Context;

import com.telbemex.mobil.elements.UserImage;

/**
 * Provides application context to all activities
 *
 */
public class TelbeMexMobil extends Application
{
    private static TelbeMexMobil instance;

    public TelbeMexMobil()
    {
        // Set in the constructor, so getContext returns null until the Application has been
        // created.
        instance = this;
        UserImage.init();
    }

    public static Context getContext()
    {
        return instance;
    }
}
