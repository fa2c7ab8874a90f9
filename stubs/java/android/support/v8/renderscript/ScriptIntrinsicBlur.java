// Stand-in for the support library's android.support.v8.renderscript.ScriptIntrinsicBlur: blurs the input
// Allocation into the output in plain Java, with a box blur of the given radius across and then down each of the
// four byte channels of every pixel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private final Element mElement;
    private Allocation mInput;
    private int mRadius = 5;

    private ScriptIntrinsicBlur(Element element) {
        mElement = element;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur(e);
    }

    public void setInput(Allocation ain) {
        mInput = ain;
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        mRadius = Math.round(radius);
    }

    public void forEach(Allocation aout) {
        int width = mInput.getType().getX();
        int height = mInput.getType().getY();
        int cells = mElement.mBytesPerCell;
        byte[] across = new byte[mInput.mData.length];
        boxBlur(mInput.mData, across, width, height, cells, cells, width * cells);
        boxBlur(across, aout.mData, height, width, cells, width * cells, cells);
    }

    /**
     * Blurs each of {@code lines} lines of {@code length} pixels; {@code step} is the distance in bytes between
     * pixels along a line and {@code lineStep} between the starts of lines. Edge pixels are repeated.
     */
    private void boxBlur(byte[] in, byte[] out, int length, int lines, int cells, int step, int lineStep) {
        int span = 2 * mRadius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int c = 0; c < cells; c++) {
                int sum = 0;
                for (int k = -mRadius; k <= mRadius; k++) {
                    sum += in[start + clamp(k, length) * step + c] & 0xff;
                }
                for (int i = 0; i < length; i++) {
                    out[start + i * step + c] = (byte) ((sum + span / 2) / span);
                    sum += (in[start + clamp(i + mRadius + 1, length) * step + c] & 0xff)
                            - (in[start + clamp(i - mRadius, length) * step + c] & 0xff);
                }
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
