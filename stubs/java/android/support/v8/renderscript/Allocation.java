// Stand-in for the renderscript support library's Allocation (see RenderScript): the pixels of an
// ARGB_8888 bitmap.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final Bitmap mBitmap;
    private final Type mType;

    private Allocation(Bitmap bitmap) {
        mBitmap = bitmap;
        mType = new Type(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The RenderScript argument is ignored in this stub, whereas the support library creates the
     * allocation within that context.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(Bitmap.createBitmap(type.mX, type.mY, Bitmap.Config.ARGB_8888));
    }

    public Type getType() {
        return mType;
    }

    public void copyTo(Bitmap bitmap) {
        copyPixels(mBitmap, bitmap);
    }

    static void copyPixels(Bitmap from, Bitmap to) {
        int width = from.getWidth();
        int height = from.getHeight();
        int[] pixels = new int[width * height];
        from.getPixels(pixels, 0, width, 0, 0, width, height);
        to.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
