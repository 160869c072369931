// Stand-in for AppCompat's AppCompatActivity: a platform Activity whose support fragment manager and action bar are the platform's.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
