package com.draronor.discoverykit.usecases.recording.glutilsOld

/**
 * Draws a texture with the given shaders. A GL renderer: a plain stand-in that keeps the shader
 * sources and draws nothing.
 */
open class GLDrawer2D(val vertexShader: String, val fragmentShader: String)
