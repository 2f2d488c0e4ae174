// Stand-in for the androidx.renderscript support library, which no registry serves here: hands on to the framework's
// android.renderscript classes.
package androidx.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    public static final int USAGE_SCRIPT = android.renderscript.Allocation.USAGE_SCRIPT;

    final android.renderscript.Allocation allocation;

    private Allocation(android.renderscript.Allocation allocation) {
        this.allocation = allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(android.renderscript.Allocation.createTyped(rs.rs, type.type, usage));
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(android.renderscript.Allocation.createTyped(rs.rs, type.type));
    }

    public void copyFrom(byte[] d) {
        allocation.copyFrom(d);
    }

    public void copyTo(Bitmap b) {
        allocation.copyTo(b);
    }

    public ByteBuffer getByteBuffer() {
        return allocation.getByteBuffer();
    }

    public void destroy() {
        allocation.destroy();
    }
}
