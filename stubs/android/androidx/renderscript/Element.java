// Stand-in for the androidx.renderscript support library, which no registry serves here: hands on to the framework's
// android.renderscript classes.
package androidx.renderscript;

public class Element {
    final android.renderscript.Element element;

    private Element(android.renderscript.Element element) {
        this.element = element;
    }

    public static Element U8(RenderScript rs) {
        return new Element(android.renderscript.Element.U8(rs.rs));
    }

    public static Element RGBA_8888(RenderScript rs) {
        return new Element(android.renderscript.Element.RGBA_8888(rs.rs));
    }
}
