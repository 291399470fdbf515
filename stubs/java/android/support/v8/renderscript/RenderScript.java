// Stand-in for the renderscript support library's RenderScript context (android.support.v8.renderscript,
// which ships with the SDK build tools and is not served here). With Allocation, Element,
// ScriptIntrinsicBlur and Type it offers only what ImageUtils' blur calls; the "blur" copies the pixels.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
