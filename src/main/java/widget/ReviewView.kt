/*
 * Builds a vertical layout from a Review: a text view with the name in bold above a text view with
 * the message, and 8 dp of padding on every side.
 */
package widget

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppUtils
import model.Review

/**
 * One review on the paywall: the reviewer's name above the message.
 */
class ReviewView(context: Context, review: Review) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        // The converted pixel value is truncated to a whole number by toInt.
        val padding = AppUtils.dpToPx(context, 8).toInt()
        setPadding(padding, padding, padding, padding)
        addView(TextView(context).apply {
            text = review.name
            setTypeface(typeface, Typeface.BOLD)
        })
        addView(TextView(context).apply { text = review.message })
    }
}
