/*
 * Holds two integer settings for comment approval and comment permission.
 */
package com.raltenex.android.blindbox.bean

data class CommentManageInfo(
    val approval_comment_type: Int,//是否开启审核评论
    val comment_permission_type: Int//评论权限
)
