/*
 * Turns an external OES camera texture into a grayscale Sobel edge image by handing two GLSL
 * shaders to GLDrawer2D. The fragment shader reads the 3x3 neighbourhood around each pixel with a
 * fixed step of 1/720 (about 0.00139) in texture space. It converts each sample to luminance with
 * weights 0.2125, 0.7154 and 0.0721. It then forms the horizontal and vertical Sobel sums h and v
 * and outputs length(h, v) as gray. Because mix uses a factor of 1.0, none of the original colour
 * survives; a flat region gives h = v = 0 and so black. trimMargin strips everything up to each
 * leading '|'.
 */
package com.draronor.discoverykit.usecases.recording.glutilsOld

/**
 * All drawing behaviour comes from GLDrawer2D; this class only supplies the two shaders.
 */
class GLEdgeDetectionFilter : GLDrawer2D(EDGE_VERTEX_SHADER, EDGE_FRAGMENT_SHADER)

/**
 * Applies uTexMatrix to the incoming texture coordinate and uMVPMatrix to the vertex position; the
 * extra tabs and spaces have no effect on GLSL.
 */
val EDGE_VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n" +
        "uniform mat4 uTexMatrix;\n" +
        "\n" +
        "attribute vec4 position;\n" +
        "attribute highp vec4 inputTextureCoordinate;\n" +
        "\n" +
        "varying highp vec2 textureCoordinate;\n" +
        "\t\t  \n" +
        "\n" +
        "void main()                                                 \t\n" +
        "{\n" +
        "\ttextureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
        "\tgl_Position = uMVPMatrix * position;\n" +
        "}      "
// Sobel filter
val EDGE_FRAGMENT_SHADER = """
        |#extension GL_OES_EGL_image_external : require
        |precision mediump float;
        |uniform samplerExternalOES inputImageTexture;
        |varying highp vec2 textureCoordinate;
        |
        |void main()
        |{
        |    vec3 irgb = texture2D(inputImageTexture, textureCoordinate).rgb;
        |    float ResS = 720.;
        |    float ResT = 720.;
        |
        |    vec2 stp0 = vec2(1./ResS, 0.);
        |    vec2 st0p = vec2(0., 1./ResT);
        |    vec2 stpp = vec2(1./ResS, 1./ResT);
        |    vec2 stpm = vec2(1./ResS, -1./ResT);
        |
        |    const vec3 W = vec3(0.2125, 0.7154, 0.0721);
        |    float i00 = dot(texture2D(inputImageTexture, textureCoordinate).rgb, W);
        |    float im1m1 = dot(texture2D(inputImageTexture, textureCoordinate-stpp).rgb, W);
        |    float ip1p1 = dot(texture2D(inputImageTexture, textureCoordinate+stpp).rgb, W);
        |    float im1p1 = dot(texture2D(inputImageTexture, textureCoordinate-stpm).rgb, W);
        |    float ip1m1 = dot(texture2D(inputImageTexture, textureCoordinate+stpm).rgb, W);
        |    float im10 = dot(texture2D(inputImageTexture, textureCoordinate-stp0).rgb, W);
        |    float ip10 = dot(texture2D(inputImageTexture, textureCoordinate+stp0).rgb, W);
        |    float i0m1 = dot(texture2D(inputImageTexture, textureCoordinate-st0p).rgb, W);
        |    float i0p1 = dot(texture2D(inputImageTexture, textureCoordinate+st0p).rgb, W);
        |    float h = -1.*im1p1 - 2.*i0p1 - 1.*ip1p1 + 1.*im1m1 + 2.*i0m1 + 1.*ip1m1;
        |    float v = -1.*im1m1 - 2.*im10 - 1.*im1p1 + 1.*ip1m1 + 2.*ip10 + 1.*ip1p1;
        |
        |    float mag = length(vec2(h, v));
        |    vec3 target = vec3(mag, mag, mag);
        |    gl_FragColor = vec4(mix(irgb, target, 1.0),1.);
        |}""".trimMargin()
