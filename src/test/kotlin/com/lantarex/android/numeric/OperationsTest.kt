package com.lantarex.android.numeric

import org.junit.Assert.assertEquals
import org.junit.Test

class OperationsTest {
    // The nullable types keep the results boxed, so they are cast to Byte and Short as a Java
    // caller's would be, rather than unboxed through Number.
    @Test
    fun byteAndShortResultsKeepTheirType() {
        val bytes = Operations.get(Byte::class.javaObjectType)
        val sum: Byte? = bytes.add(100, 100)
        val quotient: Byte? = bytes.divide(7, 2)
        assertEquals(listOf<Byte>(-56, 3), listOf(sum, quotient))
        val shorts = Operations.get(Short::class.javaObjectType)
        val product: Short? = shorts.multiply(300, 300)
        val difference: Short? = shorts.subtract(1, 2)
        assertEquals(listOf<Short>(24464, -1), listOf(product, difference))
    }
}
