package com.raltenex.android.blindbox.utils

import android.media.MediaPlayer

/**
 * One shared background-music player. A url that cannot be played is dropped silently.
 */
class MediaPlayerUtils private constructor() {
    private var player: MediaPlayer? = null

    /** Start as soon as the data is prepared; pause() clears it. */
    var autoPlay = false

    var looping = false
        set(value) {
            field = value
            player?.isLooping = value
        }

    /** [streamType] is an AudioManager stream, e.g. 3 = STREAM_MUSIC. */
    @Suppress("DEPRECATION")
    fun setData(url: String?, streamType: Int) {
        stop()
        if (url.isNullOrBlank()) return
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setAudioStreamType(streamType)
            mp.isLooping = looping
            mp.setOnPreparedListener { if (autoPlay && player === it) it.start() }
            mp.setOnErrorListener { p, _, _ ->
                if (player === p) stop()
                true
            }
            mp.setDataSource(url)
            mp.prepareAsync()
        } catch (e: Exception) {
            stop()
        }
    }

    fun pause() {
        autoPlay = false
        try {
            player?.takeIf { it.isPlaying }?.pause()
        } catch (e: IllegalStateException) {
        }
    }

    fun stop() {
        player?.release()
        player = null
    }

    companion object {
        private val instance = MediaPlayerUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
