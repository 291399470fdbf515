// Stand-in for the renderscript support library's Type (see RenderScript): the size of an
// allocation.
package android.support.v8.renderscript;

public class Type {

    final int mX;
    final int mY;

    Type(int x, int y) {
        mX = x;
        mY = y;
    }
}
