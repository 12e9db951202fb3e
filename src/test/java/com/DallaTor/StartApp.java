package com.DallaTor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DallaTor.Login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README: the start command): the backend stand-in, then the
 * manifest's launcher activity under Robolectric against it, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        JobSupport.setUpDevice();
        System.out.println("Backend stand-in on " + System.getProperty("dallator.server"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("Screen " + login.getClass().getName() + ":");
        print(login.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
