package com.zalvivio.core.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/**
 * Draws the tile that stands for a person or library without a picture: the first letter of the
 * name, white on a colour chosen by the name (the same name always gets the same colour).
 */
class LetterTile private constructor() {

    fun getLetterTile(name: String?): Bitmap {
        val bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val text = name?.trim().orEmpty()
        canvas.drawColor(COLORS[Math.floorMod(text.hashCode(), COLORS.size)])
        val letter = text.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = SIZE / 2f
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
        }
        val baseline = SIZE / 2f - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(letter, SIZE / 2f, baseline, paint)
        return bitmap
    }

    companion object {
        private const val SIZE = 128
        private val COLORS = intArrayOf(
            0xFFE57373.toInt(), 0xFF64B5F6.toInt(), 0xFF81C784.toInt(),
            0xFFFFB74D.toInt(), 0xFFBA68C8.toInt(), 0xFF4DB6AC.toInt()
        )
        private val instance = LetterTile()

        fun getInstance(): LetterTile = instance
    }
}
