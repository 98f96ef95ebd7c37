/*
 * Wraps one shared socket.io client in RxJava streams. createWebSocket gives a Completable that
 * finishes once the socket is connected. Each on* method chains that Completable with andThen, so
 * its event listener is registered only after the connection succeeds. Each handler takes the
 * event's first argument as JSON text and maps it with Gson into beans pushed to the observer. A
 * parse failure ends that stream with an error.
 */
package com.raltenex.android.blindbox.net.websocket

import cn.hukecn.utils.Preference
import com.github.nkzawa.emitter.Emitter
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.raltenex.android.blindbox.bean.Dan
import com.raltenex.android.blindbox.bean.Lottery
import com.raltenex.android.blindbox.bean.SeriesWebBean
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.CompletableSubject

object JnzzWebSocket {

    private var mSocket:Socket?=null
    private val socketUrl by Preference("socket_url", "https://ws.service.example")
    private val mGson:Gson = Gson()
    private val mJsonParser:JsonParser = JsonParser();

    fun createWebSocket(): Completable {
        // defer makes every subscription run this setup again with a fresh subject and listener
        // map; without it the work would happen once, when the Completable is built.
        return Completable.defer {
            val subject: CompletableSubject = CompletableSubject.create()
            // The socket is created once and shared; each subscription registers its own connect,
            // reconnect, error and timeout listeners, and removes them when it ends or is disposed.
            if (mSocket==null){
                // IO.socket only builds the client; the connection is opened by connect() further
                // down.
                mSocket=IO.socket(socketUrl)
            }
            val listeners = mapOf(Socket.EVENT_CONNECT to Emitter.Listener {
                Logger.d("Socket.EVENT_CONNECT")
                // A CompletableSubject keeps only its first terminal event, so a later reconnect
                // or error does nothing to a subscriber that has already completed.
                subject.onComplete()
            }, Socket.EVENT_RECONNECT to Emitter.Listener {
                Logger.d("Socket.EVENT_RECONNECT")
                subject.onComplete()
            }, Socket.EVENT_CONNECT_ERROR to Emitter.Listener {
                Logger.d("Socket.EVENT_CONNECT_ERROR")
                subject.onError(Exception("socket connect error"))
            }, Socket.EVENT_CONNECT_TIMEOUT to Emitter.Listener {
                Logger.d("Socket.EVENT_CONNECT_TIMEOUT")
                subject.onError(Exception("socket connect timeout"))
            })
            // Listeners are attached before connect() is called so that a connect event fired
            // right away is not missed.
            listeners.forEach { (event, listener) -> mSocket?.on(event, listener) }
            // An already connected socket fires no new connect event, so the subject is completed
            // directly here.
            if (mSocket?.connected() == true) {
                subject.onComplete()
            }else{
                mSocket?.connect()
            }

            // doFinally runs on completion, error or disposal, so repeated calls do not pile
            // listeners onto the shared socket.
            subject.doFinally { listeners.forEach { (event, listener) -> mSocket?.off(event, listener) } }
        }
    }

    /**
     * 监听指定系列的 dan 事件，解析为 Dan。
     */
    fun onDan(seriesID:Long): Observable<Dan> {
       return createWebSocket().andThen(ObservableSource<Dan> { observer ->
           val listener = Emitter.Listener {
              try {
                  if (it != null) {
                      // The listener receives the event's argument array; an empty array emits
                      // nothing, and any arguments after the first are ignored.
                      if (!it.isNullOrEmpty()){
                          val dataStr = it[0].toString()
                          // toString on the first argument yields JSON text that Gson maps onto
                          // Dan.
                          val data = mGson.fromJson(dataStr, Dan::class.java)
                          observer.onNext(data)
                      }

                  }
              } catch (e: Exception) {
                  observer.onError(e)
              }
          }
           // The event name carries the series id, e.g. seriesID 42 listens on "dan:42".
           mSocket?.on("dan:${seriesID}", listener)
           // Disposing the subscription removes the listener from the shared socket.
           observer.onSubscribe(Disposables.fromAction { mSocket?.off("dan:${seriesID}", listener) })
       })

    }

    /**
     * 监听指定系列的 series 事件，解析为 SeriesWebBean。
     */
    fun onSeries(seriesID:Long): Observable<SeriesWebBean> {
        return createWebSocket().andThen(ObservableSource<SeriesWebBean> { observer ->
            val listener = Emitter.Listener {
                try {
                    if (it != null) {
                        if (!it.isNullOrEmpty()) {
                            val dataStr = it[0].toString()
                            val data = mGson.fromJson(dataStr, SeriesWebBean::class.java)
                            observer.onNext(data)
                        }
                    }
                } catch (e: Exception) {
                    observer.onError(e)
                }
            }
            // For seriesID 42 this listens on "series:42".
            mSocket?.on("series:${seriesID}", listener)
            // Disposing the subscription removes the listener from the shared socket.
            observer.onSubscribe(Disposables.fromAction { mSocket?.off("series:${seriesID}", listener) })
        })
    }


    /**
     * 监听 lotteryIndex 事件，解析其中的 data 列表。
     */
    fun onLottery():Observable<List<Lottery>>{

        return createWebSocket().andThen(ObservableSource<List<Lottery>> { observer ->

            val listener = Emitter.Listener {
                try {
                    if (it != null) {
                        if (!it.isNullOrEmpty()) {
                            val dataStr = it[0].toString()
                            // The payload must be an object holding a "data" array;
                            // {"data":[{…},{…}]} yields a two-element list, and a non-object
                            // payload throws from asJsonObject, which reaches onError.
                            val dataObj = mJsonParser.parse(dataStr)
                            val data = dataObj.asJsonObject.getAsJsonArray("data")
                            // The anonymous TypeToken keeps the List<Lottery> element type, which
                            // a plain class literal would lose to erasure.
                            val list: List<Lottery> = mGson.fromJson(data,object : TypeToken<List<Lottery>>(){}.type)
                            observer.onNext(list)
                        }
                    }
                } catch (e: Exception) {
                    observer.onError(e)
                }
            }
            // Unlike the other two streams, this event name is not scoped to a series, so every
            // subscriber adds its own listener on the same name.
            mSocket?.on("lotteryIndex", listener)
            // Disposing the subscription removes the listener from the shared socket.
            observer.onSubscribe(Disposables.fromAction { mSocket?.off("lotteryIndex", listener) })
        })
    }

}
