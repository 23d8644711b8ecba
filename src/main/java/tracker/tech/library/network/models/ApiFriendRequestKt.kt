package tracker.tech.library.network.models

fun ApiFriendRequest.asUserInfo(useUser: Boolean): UserInfo {
    // With no user, the id becomes "-1". Name and icon come from user only when useUser is set.
    val uInfo = UserInfo(
        (user?.id ?: -1).toString(),
        if (useUser) user?.name else name
    )
    uInfo.setFriendRequestId(id.toString())
    uInfo.setPhone(phone)
    uInfo.setIcon(if (useUser) user?.avatarImage?.image else null)
    uInfo.setCode(code)
    return uInfo
}
