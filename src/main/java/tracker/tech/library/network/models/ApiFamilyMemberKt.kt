/*
 * Builds UserInfo from the nested member user's id, name, icon and phone, while the record's own
 * id becomes the friend id.
 */
package tracker.tech.library.network.models

import android.util.Log

private const val TAG: String = "ApiFamilyMember"

fun ApiFamilyMember.asUserInfo(): UserInfo {
    val friend = UserInfo(memberUser.id.toString(), memberUser.name)
    friend.setFriendId(id.toString())
    friend.setIcon(memberUser.avatarImage?.image)
    friend.setPhone(memberUser.phone)
    Log.d(TAG, "asUserInfo: $friend from $this")
    return friend
}
