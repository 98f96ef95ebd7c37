package com.raltenex.android.blindbox.bean

/**
 * The home feed. A null lottery hides the lottery section.
 */
data class HomePage(
    val keywords: List<Keyword>,
    val banner: List<Banner>,
    val nav: List<Nav>,
    val lottery: List<Lottery>?,
    val subject: Subject,
    val categories: List<Category>,
    val recommend: MutableList<Recommend>
)
