package com.telrirex.uuspeed.mvp.model.bean

/**
 * A row of the permission screens: the Android permission, its title and what it is used for.
 */
class PermissionBean(val permission: String, val title: String, val subTitle: String)
