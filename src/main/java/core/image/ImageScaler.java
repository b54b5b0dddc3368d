/*
 * Measures an image file's pixel size without decoding it, then builds a Bitmap that is either
 * cropped to fill a requested size or scaled to fit it, depending on the image's orientation.
 * loadFile must be called first, because it records the width, height and ScaleMode that cropTo
 * and scaleTo read. Requested sizes go through scaleDimensions, which rescales them against the
 * screen width cached by ScreenSize once configure has set a nonzero base width. Each crop or
 * scale decodes the whole file again and returns the Bitmap wrapped in an ImageResult.
 */
package core.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;

import core.AppContext;
import core.CoreException;

import java.io.File;

/** @noinspection ALL*/
public class ImageScaler  {

    /**
     * Pixel size of the loaded file, written only by measureImage.
     */
    private int width;
    private int height;
    private File file;
    private boolean deleteOnFinalize;
    private ScaleMode scaleMode;
    private int baseWidth;
    private int baseHeight;

    public enum ScaleMode { LANDSCAPE, PORTRAIT, SQUARE }

    /**
     * Deletes the file only when deleteOnFinalize is set; loadFile clears that flag, so a file
     * loaded through it is left in place.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if(isDeleteOnFinalize() && getFile().exists()) {
            getFile().delete();
        }
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
     * pixels. A file BitmapFactory cannot read reports -1 or 0 here and is rejected with
     * CoreException.
     */
    private void measureImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getFile().getAbsolutePath(), options);
        if(options.outWidth == 0 || options.outHeight == 0 || options.outWidth == -1) {
            throw new CoreException("Input file is not valid image format");
        }
        setWidth(options.outWidth);
        setHeight(options.outHeight);
        // Orientation follows from the measured sides; for example, 800x600 gives LANDSCAPE and
        // 600x800 gives PORTRAIT.
        if(getWidth() == getHeight()) {
            setScaleMode(ScaleMode.SQUARE);
        } else {
            setScaleMode(getWidth() > getHeight() ? ScaleMode.LANDSCAPE : ScaleMode.PORTRAIT);
        }
    }

    public ImageScaler loadFile(File file) {
        setDeleteOnFinalize(false);
        setFile(file);
        measureImage();
        return this;
    }

    /**
     * A base width of 0 means requested sizes are used as pixels unchanged.
     */
    public ImageScaler configure(int baseWidth, int baseHeight) {
        setBaseWidth(baseWidth);
        setBaseHeight(baseHeight);
        return this;
    }

    /**
     * Returns the target size as {width, height}, read by cropTo and scaleTo at indexes 0 and 1.
     */
    private int[] scaleDimensions(int width, int height) {
        int[] dimensions;
        if(getBaseWidth() == 0) {
            dimensions = new int[] {width, height};
        } else {
            // Requested sizes are multiplied by screen width divided by baseWidth. For example,
            // a 1080 screen with base width 360 gives 3.0, so 100x50 becomes 300x150.
            double ratio = (double) new ScreenSize().getWidth() / getBaseWidth();
            int scaledWidth = (int) Math.round(width * ratio);
            int scaledHeight = (int) Math.round(height * ratio);
            dimensions = new int[] {scaledWidth, scaledHeight};
        }
        return dimensions;
    }

    /**
     * Scales the image until it covers the whole target, then cuts a centered window of exactly
     * the target size.
     */
    public ImageResult cropTo(int width, int height) {
        // Both sides must be positive here, whereas scaleTo also accepts a single zero side.
        if(width <= 0 || height <= 0) {
            throw new CoreException();
        }
        int[] dimensions = scaleDimensions(width, height);
        int targetWidth = dimensions[0];
        int targetHeight = dimensions[1];
        double scaleRate = (double) targetWidth / getWidth();
        int scaledWidth = (int) Math.round(getWidth() * scaleRate);
        int scaledHeight = (int) Math.round(getHeight() * scaleRate);
        if(scaledWidth < targetWidth || scaledHeight < targetHeight) {
            scaleRate = (double) targetHeight / getHeight();
        }
        scaledWidth = (int) Math.round(getWidth() * scaleRate);
        scaledHeight = (int) Math.round(getHeight() * scaleRate);
        // If the chosen rate still leaves a side below the target after rounding, the code throws
        // instead of cropping past the scaled bitmap's edge.
        if(scaledWidth < targetWidth || scaledHeight < targetHeight) {
            throw new CoreException();
        }
        Bitmap resultBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFile().getAbsolutePath()), scaledWidth, scaledHeight, true);
        // The offsets center the crop: in the 200x100 example x = (200-100)/2 = 50 and y = 0,
        // because that side already equals the target.
        resultBitmap = Bitmap.createBitmap(resultBitmap,
                scaledWidth <= targetWidth ? 0 : (scaledWidth - targetWidth) / 2,
                scaledHeight <= targetHeight ? 0 : (scaledHeight - targetHeight) / 2,
                targetWidth, targetHeight);
        return new ImageResult(resultBitmap);
    }

    /**
     * Scales the whole image without cropping, so one side matches the target and the other
     * follows the aspect ratio.
     */
    public ImageResult scaleTo(int width, int height) {
        if(width <= 0 && height <= 0) {
            throw new CoreException();
        }
        // A zero side is replaced with twice the other side, so scaleTo(0, 300) is treated as
        // 600x300.
        if(width == 0) {
            width = height * 2;
        }
        if(height == 0) {
            height = width * 2;
        }
        int[] dimensions = scaleDimensions(width, height);
        int targetWidth = dimensions[0];
        int targetHeight = dimensions[1];
        double scaleRate = 0;
        // A landscape image is scaled by width. For example, 800x600 with target 400x400 gives
        // rate 0.5 and 400x300, so the height can end up shorter or taller than targetHeight.
        if(getScaleMode() == ScaleMode.LANDSCAPE) {
            scaleRate = (double) targetWidth / getWidth();
        }
        if(getScaleMode() == ScaleMode.PORTRAIT) {
            scaleRate = (double) targetHeight / getHeight();
        }
        // A square image uses the smaller target side so that it fits: a 300x200 target scales a
        // 500x500 image by 200/500 to 200x200.
        if(getScaleMode() == ScaleMode.SQUARE) {
            if(targetWidth > targetHeight) {
                scaleRate = (double) targetHeight / getHeight();
            } else {
                scaleRate = (double) targetWidth / getWidth();
            }
        }
        int scaledWidth = (int) Math.round(getWidth() * scaleRate);
        int scaledHeight = (int) Math.round(getHeight() * scaleRate);
        Bitmap resultBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(getFile().getAbsolutePath()), scaledWidth, scaledHeight, true);
        return new ImageResult(resultBitmap);
    }

    /**
     * Holds the result Bitmap; its constructor is private, so only ImageScaler creates instances.
     */
    public class ImageResult {

        private Bitmap bitmap;

        private ImageResult(Bitmap bitmap) {
            setBitmap(bitmap);
        }

        public Bitmap toBitmap() {
            return bitmap;
        }

        private void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public int getWidth() {
        return width;
    }

    private void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    private void setHeight(int height) {
        this.height = height;
    }

    private File getFile() {
        return file;
    }

    private void setFile(File file) {
        this.file = file;
    }

    private boolean isDeleteOnFinalize() {
        return deleteOnFinalize;
    }

    private void setDeleteOnFinalize(boolean deleteOnFinalize) {
        this.deleteOnFinalize = deleteOnFinalize;
    }

    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    private void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    private int getBaseWidth() {
        return baseWidth;
    }

    private void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    private void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
    }

    /**
     * Reads the default display size once and keeps it in the static cachedSize, which every
     * ScreenSize instance shares; later constructors reuse it without measuring again.
     */
    public static class ScreenSize {

        private static int[] cachedSize;

        public ScreenSize() {
            if(getCachedSize() == null) {
                measureScreen();
            }
        }

        private int[] getCachedSize() {
            return cachedSize;
        }

        private void setCachedSize(int[] cachedSize) {
            ScreenSize.cachedSize = cachedSize;
        }

        private void measureScreen() {
            // These 100x100 values are kept whenever the display cannot be read, for example when
            // AppContext.context is not an Activity and the cast throws. The fallback is then
            // cached like a real measurement and is never retried.
            int width = 100;
            int height = 100;
            try {
                Display display = ((Activity) AppContext.context).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
            setCachedSize(new int[] {width, height});
        }

        public int getWidth() {
            return getCachedSize()[0];
        }
    }
}
