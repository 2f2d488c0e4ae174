// Stand-in for GPUVideo (com.daasuu.gpuv), which no registry serves here. A camera recorder is a device: this plain
// stand-in records nothing; it writes a placeholder file and reports through the listener so the recording code runs.
package com.daasuu.gpuv.egl.filter;

public class GlFilter {
}
