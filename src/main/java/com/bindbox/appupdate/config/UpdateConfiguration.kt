package com.bindbox.appupdate.config

/**
 * How the update dialog and download behave.
 */
class UpdateConfiguration {
    var logEnabled = false
        private set
    var autoInstall = true
        private set
    var buttonTextColor: Int? = null
        private set
    var notificationShown = false
        private set
    var backgroundToast = false
        private set
    var forced = false
        private set

    fun setEnableLog(enable: Boolean) = apply { logEnabled = enable }

    /** Open the install page as soon as the download finishes. */
    fun setJumpInstallPage(jump: Boolean) = apply { autoInstall = jump }

    /** Text colour of the update button, which then gets the theme's accent as background. */
    fun setDialogButtonTextColor(color: Int) = apply { buttonTextColor = color }

    /** Show download progress in a notification. */
    fun setShowNotification(show: Boolean) = apply { notificationShown = show }

    /** Toast when the dialog is closed while the download goes on in the background. */
    fun setShowBgdToast(show: Boolean) = apply { backgroundToast = show }

    /** No cancel button, and the dialog cannot be dismissed. */
    fun setForcedUpgrade(forced: Boolean) = apply { this.forced = forced }
}
