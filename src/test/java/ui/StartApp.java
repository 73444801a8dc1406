/*
 * Launches whatever activity the manifest names as its launcher. It idles the main looper, waits
 * for every AsyncTask and its onPostExecute, counts the grid's attached image cells and ad rows,
 * then draws the whole window into a PNG. TestHost.reset supplies the image host and an empty
 * store, and native graphics mode gives real pixels in the screenshot.
 */
package ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.doublenineapps.mahakal.wallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): Robolectric, its host here, starts the manifest's launcher with the
 * stand-in image host serving; once the grid's images are in, a screenshot goes to target/ and its
 * path and the grid's counts are printed. It asserts nothing, and its name keeps it out of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        TestHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.finishTasks();

        RecyclerView grid = activity.findViewById(R.id.rv_grid);
        int images = 0;
        int ads = 0;
        // Counts only the views the grid has attached, so cells off the screen are left out of the
        // printed numbers.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell instanceof SquareImageView) {
                images++;
            } else if (cell.getId() == R.id.banner_container) {
                ads++;
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view covers the whole window, toolbar and bottom banner included. It must be
        // laid out, or createBitmap throws on a zero size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory and made absolute for the printout; if
        // target/ doesn't exist, FileOutputStream throws FileNotFoundException.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 is ignored for lossless PNG.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        System.out.println("Grid: " + images + " image cells, " + ads + " ad rows");
    }
}
