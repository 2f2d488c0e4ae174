// Stand-in for the androidx.renderscript support library, which no registry serves here: hands on to the framework's
// android.renderscript classes.
package androidx.renderscript;

public class Type {
    final android.renderscript.Type type;

    private Type(android.renderscript.Type type) {
        this.type = type;
    }

    public static class Builder {
        private final android.renderscript.Type.Builder builder;

        public Builder(RenderScript rs, Element e) {
            builder = new android.renderscript.Type.Builder(rs.rs, e.element);
        }

        public Builder setX(int value) {
            builder.setX(value);
            return this;
        }

        public Builder setY(int value) {
            builder.setY(value);
            return this;
        }

        public Builder setYuvFormat(int yuvFormat) {
            builder.setYuvFormat(yuvFormat);
            return this;
        }

        public Type create() {
            return new Type(builder.create());
        }
    }
}
