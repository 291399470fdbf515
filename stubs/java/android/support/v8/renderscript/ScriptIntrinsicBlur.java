// Stand-in for the renderscript support library's ScriptIntrinsicBlur (see RenderScript): a renderer
// cannot be had here, so forEach copies the input pixels to the output unblurred.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Ignored; the library rejects radii outside (0, 25].
     */
    public void setRadius(float radius) {
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    public void forEach(Allocation output) {
        Allocation.copyPixels(mInput.mBitmap, output.mBitmap);
    }
}
