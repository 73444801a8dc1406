/*
 * Starts AboutActivity through Robolectric's full lifecycle. Checks that its toolbar acts as the
 * support action bar, with the up arrow shown and the about title set.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.doublenineapps.mahakal.wallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void toolbarIsTheActionBarWithUpAndTheAboutTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        // DISPLAY_HOME_AS_UP is one bit among the display options. It is masked out rather than
        // compared whole, because other option bits may also be set.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Toolbar toolbar = activity.findViewById(R.id.about_toolbar);
        assertEquals(activity.getString(R.string.about_title), toolbar.getTitle());
    }
}
