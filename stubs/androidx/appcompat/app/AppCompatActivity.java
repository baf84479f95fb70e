// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity whose support action
// bar is the window's action bar or the Toolbar set (through the platform's setActionBar).
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mSupportActionBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        int mode = AppCompatDelegate.getDefaultNightMode();
        // Only the fixed night modes apply here; AppCompat also follows battery saver under
        // MODE_NIGHT_AUTO_BATTERY, which this stub leaves as the system sets it.
        if (mode == AppCompatDelegate.MODE_NIGHT_NO || mode == AppCompatDelegate.MODE_NIGHT_YES) {
            Configuration night = new Configuration();
            night.uiMode = mode == AppCompatDelegate.MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
            applyOverrideConfiguration(night);
        }
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) return null;
        if (mSupportActionBar == null || mSupportActionBar.mBar != bar) mSupportActionBar = new ActionBar(bar);
        return mSupportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
