/*
 * Clips its image to corners rounded by 8 dp.
 */
package com.dev.meathome.core.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundRectImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    /**
     * Density converts dp to pixels: at density 2.0 the radius is 16 px.
     */
    private val radius = 8 * resources.displayMetrics.density
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt each draw so the clip follows size changes; it must precede super.onDraw.
        path.reset()
        path.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW
        )
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
