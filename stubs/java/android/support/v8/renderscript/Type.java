// Stand-in for the support library's android.support.v8.renderscript.Type: an Allocation's element and size.
package android.support.v8.renderscript;

public class Type {

    final Element mElement;
    final int mX;
    final int mY;

    Type(Element element, int x, int y) {
        mElement = element;
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
