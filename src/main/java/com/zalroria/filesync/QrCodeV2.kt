/*
 * Turns a string of up to 32 UTF-8 bytes into a 25x25 grid where true means dark. encode packs the
 * bytes into data codewords, adds check codewords from reedSolomon (which uses multiply), draws
 * the fixed patterns, places the codeword bits and applies the mask. A second grid marks
 * fixed-pattern modules so that placement and masking skip them.
 */
package com.zalroria.filesync

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Small QR generator (ISO/IEC 18004 version 2, byte mode, level L, mask 0).
 * Version 2 has 25x25 modules and holds up to 32 bytes of text.
 */
internal object QrCodeV2 {
    private const val SIZE = 25
    private const val DATA_CODEWORDS = 34
    private const val ERROR_CODEWORDS = 10

    fun encode(text: String): Array<BooleanArray> {
        val bytes = text.toByteArray(Charsets.UTF_8)
        // With the 12 header bits and a 4-bit terminator, 32 bytes fill exactly 34 codewords.
        require(bytes.size <= 32) { "The address is too long for this QR code." }

        val bits = mutableListOf<Boolean>()
        fun append(value: Int, count: Int) = repeat(count) { bit -> bits.add((value ushr (count - 1 - bit) and 1) != 0) }
        append(0b0100, 4)
        append(bytes.size, 8)
        bytes.forEach { append(it.toInt() and 0xff, 8) }
        // The terminator is cut short when there is little room; 32 bytes give 4+8+256 = 268 bits,
        // leaving exactly 4 for 272.
        repeat(min(4, DATA_CODEWORDS * 8 - bits.size)) { bits.add(false) }
        while (bits.size % 8 != 0) bits.add(false)
        val data = (0 until bits.size step 8).map { index ->
            var value = 0
            repeat(8) { value = (value shl 1) or if (bits[index + it]) 1 else 0 }
            value
        }.toMutableList()
        var pad = 0
        // Adds alternating pad codewords up to 34; a 20-byte text gives 176 bits, which is 22
        // codewords plus 12 pads.
        while (data.size < DATA_CODEWORDS) data.add(if (pad++ % 2 == 0) 0xec else 0x11)

        val codewords = data.toIntArray() + reedSolomon(data.toIntArray(), ERROR_CODEWORDS)
        val modules = Array(SIZE) { BooleanArray(SIZE) }
        // Only set writes this grid, so everything drawn through it is skipped later.
        val function = Array(SIZE) { BooleanArray(SIZE) }
        fun set(x: Int, y: Int, dark: Boolean) {
            modules[y][x] = dark
            function[y][x] = true
        }
        fun finder(left: Int, top: Int) {
            for (dy in -1..7) for (dx in -1..7) {
                val x = left + dx; val y = top + dy
                // The 9x9 window includes a light one-module separator; inside the 7x7 core only
                // the ring at distance 2 from the centre is light.
                if (x in 0 until SIZE && y in 0 until SIZE) set(x, y, dx in 0..6 && dy in 0..6 && max(abs(dx - 3), abs(dy - 3)) != 2)
            }
        }

        finder(0, 0); finder(SIZE - 7, 0); finder(0, SIZE - 7)
        // The alignment pattern has a dark centre and outer ring, with a light ring at distance 1.
        for (dy in -2..2) for (dx in -2..2) set(18 + dx, 18 + dy, max(abs(dx), abs(dy)) != 1)
        for (index in 8..16) { set(index, 6, index % 2 == 0); set(6, index, index % 2 == 0) }

        fun drawFormat() {
            // BCH(15,5) remainder of the format data (level L, mask 0), then the standard format mask
            var rem = 0x2000
            // Long division of the five format data bits, shifted left 10, by the generator; what
            // is left is the 10 check bits.
            for (index in 14 downTo 10) if ((rem ushr index) and 1 != 0) rem = rem xor (0x537 shl (index - 10))
            val format = (0x2000 or rem) xor 0x5412
            fun formatBit(index: Int, x: Int, y: Int) = set(x, y, (format ushr index) and 1 != 0)
            for (bit in 0..5) formatBit(bit, 8, bit)
            formatBit(6, 8, 7); formatBit(7, 8, 8); formatBit(8, 7, 8)
            for (bit in 9..14) formatBit(bit, 14 - bit, 8)
            for (bit in 0..7) formatBit(bit, SIZE - 1 - bit, 8)
            for (bit in 8..14) formatBit(bit, 8, SIZE - 15 + bit)
            set(8, SIZE - 8, true)
        }
        drawFormat()

        var bit = 0
        var upward = true
        var right = SIZE - 1
        while (right > 0) {
            // Column 6 holds the vertical timing pattern, so the column pair shifts left past it.
            if (right == 6) right--
            repeat(SIZE) { vertical ->
                val y = if (upward) SIZE - 1 - vertical else vertical
                repeat(2) { offset ->
                    val x = right - offset
                    if (!function[y][x]) {
                        // Bits go most significant first; the 352 codeword bits don't fill every
                        // free module, and the modules left over stay light before masking.
                        modules[y][x] = bit < codewords.size * 8 && (codewords[bit ushr 3] ushr (7 - (bit and 7))) and 1 != 0
                        bit++
                    }
                }
            }
            upward = !upward
            right -= 2
        }

        for (y in 0 until SIZE) for (x in 0 until SIZE) if (!function[y][x] && (x + y) % 2 == 0) modules[y][x] = !modules[y][x]
        return modules
    }

    private fun reedSolomon(data: IntArray, degree: Int): IntArray {
        var result = intArrayOf(1)
        var source = 1
        // Builds the generator as the product of (x - source) for source 1, 2, 4 and so on, with
        // coefficients highest first and a leading 1.
        repeat(degree) {
            result = IntArray(result.size + 1).also { padded ->
                for (index in result.indices) {
                    padded[index] = padded[index] xor result[index]
                    padded[index + 1] = padded[index + 1] xor multiply(result[index], source)
                }
            }
            source = multiply(source, 2)
        }

        val ring = IntArray(degree)
        // ring holds the running remainder of the division, and after the last data byte it holds
        // the check codewords.
        data.forEach { value ->
            val factor = value xor ring[0]
            for (index in 0 until degree - 1) ring[index] = ring[index + 1] xor multiply(result[index + 1], factor)
            ring[degree - 1] = multiply(result[degree], factor)
        }
        return ring
    }

    /**
     * Carry-less shift-and-add product. x is reduced by the field polynomial whenever it reaches
     * bit 8, so results stay below 256.
     */
    private fun multiply(a: Int, b: Int): Int {
        var x = a
        var y = b
        var product = 0
        while (y != 0) {
            if (y and 1 != 0) product = product xor x
            y = y ushr 1
            x = x shl 1
            if (x and 0x100 != 0) x = x xor 0x11d
        }
        return product
    }
}
