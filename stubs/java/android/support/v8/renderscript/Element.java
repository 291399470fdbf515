// Stand-in for the renderscript support library's Element (see RenderScript): a pixel format tag
// that carries nothing; the stand-in works on ARGB_8888 bitmaps only.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
