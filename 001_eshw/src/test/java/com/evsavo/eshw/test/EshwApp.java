/*
 * Runs MainActivity through its lifecycle under Robolectric, then prints the activity class, its
 * title and how many views its content frame holds.
 */
package com.evsavo.eshw.test;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start command of the ESHW test app: starts MainActivity as Android would and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EshwApp {

    @Test
    public void start() {
        // setup drives create, start and resume, as a launch would.
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        System.out.println("ESHW test app: " + a.getClass().getName() + " \"" + a.getTitle() + "\", started");
        System.out.println("screen: " + content.getClass().getSimpleName() + " android:id/content, "
                + content.getChildCount() + " views (MainActivity sets no layout)");
    }
}
