/*
 * Shows the about screen: it inflates the layout, installs its toolbar as the action bar with an
 * up arrow, and sets the title from resources.
 */
package ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.doublenineapps.mahakal.wallpapers.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.about_toolbar);
        // setSupportActionBar has to come first so that getSupportActionBar below returns this
        // toolbar. The null check covers the case where no action bar is present.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.about_title));
    }
}
