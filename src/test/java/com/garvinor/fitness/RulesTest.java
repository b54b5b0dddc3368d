/*
 * Robolectric tests, run with native graphics so that bitmaps have real pixel sizes, that pin down
 * the expected behaviour of Item parameters, XmlPath queries, ImageScaler cropping and scaling,
 * DietLoader rows and ShareHelper checks. Helpers write inputs to temporary files, or to PNGs of a
 * chosen size. diet() replaces the static AppContext.context for every later caller, so each diet
 * test builds its own context before constructing its loader.
 */
package com.garvinor.fitness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.garvinor.fitness.diet.DietLoader;

import core.AppContext;
import core.CoreException;
import core.image.ImageScaler;
import core.model.NameValue;
import core.ui.list.Item;
import core.util.ShareHelper;
import core.xml.XmlPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The rules that the grid, the diet screen and the shares rest on, grouped by part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * Writes the text as UTF-8 to a new temporary file, since XmlPath is built from a File here.
     */
    private static File file(String text) throws Exception {
        File file = File.createTempFile("rules", ".tmp");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /**
     * Encodes a blank bitmap of the given size as a PNG. The quality argument has no effect on
     * PNG, which is lossless.
     */
    private static ImageScaler image(int width, int height) throws Exception {
        File file = File.createTempFile("rules", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A scale factor of 0 keeps the requested sizes as pixels.
        return new ImageScaler().loadFile(file).configure(0, 0);
    }

    /**
     * Returns width and height as a pair so that assertArrayEquals can compare both at once.
     */
    private static int[] size(ImageScaler.ImageResult result) {
        return new int[] {result.toBitmap().getWidth(), result.toBitmap().getHeight()};
    }

    /** Loads a diet whose raw resource holds the given XML. */
    private static DietLoader diet(final String xml) {
        // Any raw resource id opens the given XML, which lets the loader below be built with id 0.
        // Each getResources call builds a fresh stream, so the XML can be read more than once.
        final Context application = RuntimeEnvironment.getApplication();
        final Resources base = application.getResources();
        AppContext.context = new ContextWrapper(application) {
            @Override public Resources getResources() {
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream(xml.getBytes());
                    }
                };
            }
        };
        return new DietLoader(0);
    }

    /**
     * Gives the value stored under the key for every item, in the loader's row order.
     */
    private static Object[] column(DietLoader loader, String key) {
        return loader.getItems().stream().map(item -> item.get(key).getValue()).toArray();
    }

    @Test
    public void paramListReplacesNamesIgnoringCase() {
        // Putting "TITLE" replaces "title" because names match ignoring case, so the count stays
        // 2. The replaced entry moves behind "image" and takes the new spelling of its name.
        Item item = new Item().put("title", "a").put("image", 1).put("TITLE", "b");
        assertEquals(2, item.getParams().length);
        assertEquals("b", item.get("Title").toString());
        assertEquals("TITLE", item.getParams()[1].getName());
        assertEquals(1, item.get("image").getInt());
    }

    @Test
    public void xmlPathEvaluatesTrimmedAndCounts() throws Exception {
        XmlPath document = new XmlPath(file("<list><item><title>\n  Oats \n</title></item><item/></list>"));
        // Positions start at 1, and the surrounding whitespace and newlines are trimmed away.
        assertEquals("Oats", document.evaluate("item[1]/title"));
        // The second item has no title, so the expected result is an empty string rather than an
        // exception.
        assertEquals("", document.evaluate("item[2]/title"));
        assertEquals(2, document.count("item"));
        assertEquals(0, new XmlPath(file("<list></list>")).count("item"));
        // The failure comes from the constructor, before any query is made.
        assertThrows(CoreException.class, () -> new XmlPath(file("not xml")));
    }

    @Test
    public void cropToCoversAndCentresTheTargetAndRefusesZero() throws Exception {
        // Whatever the source aspect, the result must have exactly the requested size. A 400x200
        // landscape source and a 200x400 portrait source must both fill the target.
        assertArrayEquals(new int[] {100, 100}, size(image(400, 200).cropTo(100, 100)));
        assertArrayEquals(new int[] {120, 40}, size(image(200, 400).cropTo(120, 40)));
        assertThrows(CoreException.class, () -> image(400, 200).cropTo(0, 100));
        assertThrows(CoreException.class, () -> image(400, 200).cropTo(100, 0));
    }

    @Test
    public void scaleToKeepsTheAspectByOrientation() throws Exception {
        // The aspect is kept, and the longer side fits the bound. 400x200 scaled by 100/400 = 0.25
        // gives 100x50.
        assertArrayEquals(new int[] {100, 50}, size(image(400, 200).scaleTo(100, 100)));
        assertArrayEquals(new int[] {50, 100}, size(image(200, 400).scaleTo(100, 100)));
        // A square source is limited by the smaller bound, so 300x300 into 200x100 gives 100x100.
        assertArrayEquals(new int[] {100, 100}, size(image(300, 300).scaleTo(200, 100)));
    }

    @Test
    public void dietLoaderPutsTheTitleFirstAndRowsInOrder() {
        DietLoader empty = diet("<diet><title> Keto </title><content/></diet>");
        // With empty content, only the heading row remains, and its value " Keto " is trimmed.
        assertArrayEquals(new Object[] {DietLoader.ContentType.TITLE}, column(empty, "content"));
        assertArrayEquals(new Object[] {"Keto"}, column(empty, "value"));

        DietLoader loader = diet("<diet><title>Keto</title><content>"
            + "<text>a</text><Image>p</Image><subtitle>s</subtitle><title>t</title></content></diet>");
        // The heading row always comes first. Content rows follow in document order, and the
        // capitalised <Image> is still recognised. A <title> inside the content maps to the same
        // TITLE type and layout as the heading.
        assertArrayEquals(new Object[] {DietLoader.ContentType.TITLE, DietLoader.ContentType.TEXT,
            DietLoader.ContentType.IMAGE, DietLoader.ContentType.SUBTITLE, DietLoader.ContentType.TITLE}, column(loader, "content"));
        assertArrayEquals(new Object[] {R.layout.fragment_title, R.layout.fragment_text, R.layout.fragment_image,
            R.layout.fragment_subtitle, R.layout.fragment_title}, column(loader, "fragmentResourceId"));
        assertArrayEquals(new Object[] {"Keto", "a", "p", "s", "t"}, column(loader, "value"));
    }

    @Test
    public void dietLoaderRefusesAnUnknownElement() {
        // An element with no content type aborts the whole load in the constructor.
        assertThrows(CoreException.class, () -> diet("<diet><title>Keto</title><content><video/></content></diet>"));
    }

    @Test
    public void sharesNeedATitle() {
        assertThrows(CoreException.class, () -> new ShareHelper().withText("text").shareText());
        // Storage permission is granted first, so a screenshot share must still fail for want of a
        // title.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertThrows(CoreException.class, () -> new ShareHelper().shareScreenshot());
    }

}
