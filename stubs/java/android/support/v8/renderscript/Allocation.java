// Stand-in for the support library's android.support.v8.renderscript.Allocation: holds a bitmap's raw pixel bytes
// (ARGB_8888 only, as Element.U8_4) in plain Java memory, and copies them back into a bitmap.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl {
        MIPMAP_FULL
    }

    private final Type mType;
    final byte[] mData;

    private Allocation(Type type) {
        mType = type;
        mData = new byte[type.mX * type.mY * type.mElement.mBytesPerCell];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        if (b.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Only ARGB_8888 bitmaps are supported");
        }
        Allocation allocation = new Allocation(new Type(Element.U8_4(rs), b.getWidth(), b.getHeight()));
        b.copyPixelsToBuffer(ByteBuffer.wrap(allocation.mData));
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return mType;
    }

    public void copyTo(Bitmap b) {
        if (b.getWidth() != mType.mX || b.getHeight() != mType.mY || b.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Bitmap does not match the Allocation");
        }
        // Like the real copy, this writes into the bitmap even when it is immutable.
        b.copyPixelsFromBuffer(ByteBuffer.wrap(mData));
    }
}
