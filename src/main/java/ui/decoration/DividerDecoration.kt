/*
 * Draws the divider drawable beneath each child of the RecyclerView, spanning from the left
 * padding plus padding dp to the right padding edge. Each divider begins below the child's bottom
 * margin and is as tall as the drawable's intrinsic height.
 */
package ui.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import family.tracker.my.R

class DividerDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.divider)
    private var padding = 0

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val dividerLeft = (parent.paddingLeft + AppUtils.dpToPx(context, padding)).toInt()
        val dividerRight = parent.width - parent.paddingRight
        val childCount = parent.childCount

        // Only the children currently attached are visited, so the set of dividers changes as the
        // list scrolls.
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params =
                child.layoutParams as RecyclerView.LayoutParams
            val dividerTop = child.bottom + params.bottomMargin
            val dividerBottom = dividerTop + divider!!.intrinsicHeight

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
            divider.draw(c)
        }
    }
}
