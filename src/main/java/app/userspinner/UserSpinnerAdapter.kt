/*
 * Backs an Android spinner with a list of UserInfo, inflating one layout for the closed spinner
 * and another for the dropdown rows, and filling userNameView with the user's name in both.
 */
package app.userspinner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.core.AppPreferences
import family.tracker.my.R
import tracker.tech.library.network.models.UserInfo

open class UserSpinnerAdapter(context: Context, resource: Int): ArrayAdapter<UserInfo>(context, resource) {

    private var users: List<UserInfo> = ArrayList()

    /**
     * Swaps the list, refreshes views, and returns the index of the first user whose userId equals
     * the stored displayName preference, or 0 when none matches; for example, a match at index 2
     * returns 2, and an empty list returns 0.
     */
    fun setUsersAndGetSelectedPosition(users: List<UserInfo>): Int {
        this.users = users
        notifyDataSetChanged()

        val currentUserId = AppPreferences.getInstance(context)
                .displayName

        // find selected
        return users.indices.firstOrNull { currentUserId == users[it].userId } ?: 0
    }

    /**
     * Counts come from users rather than the ArrayAdapter's own storage, so items must be supplied
     * through setUsersAndGetSelectedPosition.
     */
    override fun getCount() = users.size

    override fun getItemId(position: Int) = position.toLong()

    override fun getItem(position: Int) = users[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.view_spinner_user, parent, false)
        contentView.findViewById<TextView>(R.id.userNameView).text = users[position].name
        return contentView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.view_spinner_inner, parent, false)
        contentView.findViewById<TextView>(R.id.userNameView).text = users[position].name
        return contentView
    }

    private val inflater: LayoutInflater
        get() = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
}
