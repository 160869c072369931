/*
 * Reads the saved session from the online_data preferences, waits on a background thread, then
 * opens one of five screens chosen from the stored activity and userType, and closes itself. The
 * wait and the destination follow the same order of checks.
 */
package com.valdanex.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity
{

    private SharedPreferences preferences;
    private String activity, userType;

    private void loadUserData()
    {
        try {
            preferences = getSharedPreferences("online_data", MODE_PRIVATE);
        } catch (Exception ex) { }

        activity = preferences.getString("activity", null);
        userType = preferences.getString("userType", null);
        preferences.getBoolean("validate", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Lets the window extend past the screen edges, for a full-screen splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        loadUserData();
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // activity is tested for null before equals, and Pending before userType, so a
                    // pending record goes to the pending screen whatever its userType; no record
                    // or an unknown userType waits 3 seconds, the rest wait 1.
                    if (activity == null) sleep(3000); //3 seconds
                    else if (activity.equals("Pending")) sleep(1000); //1 seconds
                    else if (userType != null && userType.equals("Users")) sleep(1000); //1 seconds
                    else if (userType != null && userType.equals("Coiffeur")) sleep(1000); //1 seconds
                    else sleep(3000); //3 seconds
                }
                catch (InterruptedException e)
                {

                }
                finally
                {
                    // Runs even if the sleep is interrupted, so navigation still happens; e.g.
                    // activity set but userType null falls through to ChooseScreen.
                    Intent i = null;
                    if (activity == null) i = new Intent(SplashScreen.this, LoginScreen.class);
                    else if (activity.equals("Pending")) {
                        i = new Intent(SplashScreen.this, MainCoiffeurPending.class);
                    }
                    else if (userType != null && userType.equals("Users")) {
                        i = new Intent(SplashScreen.this, MainMenu.class);
                    }
                    else if (userType != null && userType.equals("Coiffeur")) {
                        i = new Intent(SplashScreen.this, MainMenuCoiffeur.class);
                    }
                    else i = new Intent(SplashScreen.this, ChooseScreen.class);
                    startActivity(i);
                    // Finishing removes the splash from the back stack.
                    finish();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The delay thread is not stopped here, so it still starts the chosen screen when its
        // sleep ends.
        finish();
    }
}
