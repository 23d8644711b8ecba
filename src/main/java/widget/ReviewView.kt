package widget

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import model.Review

/**
 * One review on the paywall: the reviewer's name above the message.
 */
class ReviewView(context: Context, review: Review) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(TextView(context).apply {
            text = review.name
            setTypeface(typeface, Typeface.BOLD)
        })
        addView(TextView(context).apply { text = review.message })
    }
}
