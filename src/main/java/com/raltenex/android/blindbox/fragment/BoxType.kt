/*
 * Declares two box types, BOX12 and BOX9.
 */
package com.raltenex.android.blindbox.fragment

enum class BoxType {
    BOX12, BOX9
}
