/*
 * Hosts one web fragment in the activity's content area, loads the start address only on a fresh
 * launch, and offers each back press to that fragment before the activity's own handling runs.
 */
package com.selvevex.barktoberfest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.selvevex.barktoberfest.fragments.GenericNavigationFragment;
import com.selvevex.barktoberfest.fragments.WebViewFragment;

/**
 * Launcher activity that shows the app's site in a WebViewFragment.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the earlier fragment, so adding one here
        // again would stack a second fragment over it.
        if (savedInstanceState == null) {
            WebViewFragment fragment = WebViewFragment.newInstance(getString(R.string.app_name));
            fragment.setUrl(getString(R.string.start_url));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A true result means the fragment used the press; any other fragment type or a false
        // result falls back to default back handling.
        if (!(fragment instanceof GenericNavigationFragment) || !((GenericNavigationFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
