// Stand-in for the androidx.renderscript support library, which no registry serves here: hands on to the framework's
// android.renderscript classes.
package androidx.renderscript;

public class ScriptIntrinsicYuvToRGB {
    private final android.renderscript.ScriptIntrinsicYuvToRGB script;

    private ScriptIntrinsicYuvToRGB(android.renderscript.ScriptIntrinsicYuvToRGB script) {
        this.script = script;
    }

    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element e) {
        return new ScriptIntrinsicYuvToRGB(android.renderscript.ScriptIntrinsicYuvToRGB.create(rs.rs, e.element));
    }

    public void setInput(Allocation in) {
        script.setInput(in.allocation);
    }

    public void forEach(Allocation out) {
        script.forEach(out.allocation);
    }

    public void destroy() {
        script.destroy();
    }
}
