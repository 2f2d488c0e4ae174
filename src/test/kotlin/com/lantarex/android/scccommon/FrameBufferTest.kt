package com.lantarex.android.scccommon

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import com.lantarex.android.sortedmap.ByteString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class FrameBufferTest {
    @Test
    fun finishStrokeDrawsEveryEntryOfTheStroke() {
        val background = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val frame = FrameBuffer().apply { initialize(background) }
        frame.setCurrentUser(ByteString("user"))
        for ((x, y) in listOf(4 to 4, 15 to 15)) {
            frame.addStroke(FrameBuffer.AnnotationTool.POINT, Bundle().apply {
                putInt("color", Color.RED); putInt("weight", 3); putInt("x", x); putInt("y", y)
            })
        }
        frame.finishStroke()
        val out = frame.renderBitmap()
        assertEquals(Color.RED, out.getPixel(4, 4))
        assertEquals(Color.RED, out.getPixel(15, 15))
    }
}
