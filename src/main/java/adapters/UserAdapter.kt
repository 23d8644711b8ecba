package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.userspinner.UserSpinnerAdapter
import family.tracker.my.R
import tracker.tech.library.network.models.UserInfo

/**
 * The family spinner's adapter with the caller's own layout for the chosen entry; the list itself
 * is UserSpinnerAdapter's.
 */
class UserAdapter(context: Context, private val resource: Int) : UserSpinnerAdapter(context, resource) {

    fun setItems(items: List<UserInfo>) {
        setUsersAndGetSelectedPosition(items)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val contentView = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        contentView.findViewById<TextView>(R.id.userNameView).text = getItem(position).name
        return contentView
    }
}
