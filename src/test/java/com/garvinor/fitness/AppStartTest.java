/*
 * Starts the app under Robolectric as a device would and checks the first screen. The grid must
 * show one cell per diet, each with its title and a scaled thumbnail whose colour differs from the
 * others. Other tests share the start helper, so each test begins with the same strict file-URI
 * check, the same external storage folder and a cleared FileProvider cache.
 */
package com.garvinor.fitness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's start, as Android starts it: the grid of diets. Also the README's start command, which
 * saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    static AppActivity start() {
        // Android does this for every app that targets API 24 or later.
        StrictMode.enableDeathOnFileUriExposure();
        // On a device the public folders lie in the external storage folder; Robolectric keeps
        // them apart and gives each test new ones, which FileProvider, as in a new process, must
        // read afresh.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        try {
            // FileProvider keeps its parsed path configuration in a private static map that tests
            // in one JVM share. Clearing that map makes it read the storage folder set above.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup runs create, start, post-create, resume and visible, so the main screen is built
        // when this returns.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the work posted to the main looper during startup, such as layout, before the test
        // inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void saveScreen(AppActivity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startShowsEveryDietWithItsThumbnail() throws Exception {
        AppActivity activity = start();
        GridView grid = activity.findViewById(R.id.gridView1);
        String[] titles = {"Mediterranean", "Vegetarian", "Low Carb"};
        // GridView creates children only for visible cells, so this count equals the item count
        // only because all three cells fit on the screen.
        assertEquals(titles.length, grid.getChildCount());
        int[] colours = new int[titles.length];
        for (int i = 0; i < titles.length; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
            Bitmap thumbnail = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
            // 160x120 against a base width of 360 on Robolectric's 320 pixel wide screen.
            assertEquals(142, thumbnail.getWidth());
            // Worked through: 160 × 320 / 360 ≈ 142.2 and 120 × 320 / 360 ≈ 106.7, which round to
            // 142 and 107.
            assertEquals(107, thumbnail.getHeight());
            colours[i] = thumbnail.getPixel(70, 50);
        }
        // Three distinct samples show that each cell got its own image rather than one shared
        // image.
        assertEquals(3, java.util.Arrays.stream(colours).distinct().count());
        // The path is relative to the working directory of the run, and the target folder must
        // exist, or FileOutputStream throws.
        saveScreen(activity, "target/screen.png");
    }

}
