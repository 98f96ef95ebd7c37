/*
 * Immutable subject record pairing a name and Int subject_id with SubjectItem list.
 */
package com.raltenex.android.blindbox.bean

data class Subject(val items: List<SubjectItem>, val name: String, val subject_id: Int)
