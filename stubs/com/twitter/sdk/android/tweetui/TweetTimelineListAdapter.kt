// Stand-in for Twitter's tweetui (not served by any registry here): the adapter reads the user
// timeline from the service at the base URL of the JVM setting twitter.api (default Twitter's own;
// stubs/TimelineServer.java replaces it on this machine) and shows each tweet's text, newest first.
// Once a load ends it tells the action callback, on the main thread: success when the service
// answered, failure when it could not be reached or answered an error.
package com.twitter.sdk.android.tweetui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.gson.Gson
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import java.io.IOException
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class UserTimeline private constructor(val screenName: String?) {
    class Builder {
        private var screenName: String? = null

        fun screenName(screenName: String) = apply { this.screenName = screenName }
        fun build() = UserTimeline(screenName)
    }
}

class TweetTimelineListAdapter private constructor(
    private val timeline: UserTimeline,
    private val actionCallback: Callback<Tweet>?,
    val viewStyle: Int,
) : BaseAdapter() {
    private val tweets = ArrayList<Tweet>()

    init {
        val url = System.getProperty("twitter.api", "https://api.twitter.com/").toHttpUrl()
            .resolve("1.1/statuses/user_timeline.json")!!.newBuilder()
            .addQueryParameter("screen_name", timeline.screenName).build()
        client.newCall(Request.Builder().url(url).build()).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(null, e.toString())

            override fun onResponse(call: Call, response: Response) = response.use {
                val loaded = if (it.isSuccessful) {
                    runCatching { Gson().fromJson(it.body!!.string(), Array<Tweet>::class.java) }.getOrNull()
                } else null
                deliver(loaded?.toList(), "HTTP ${it.code}")
            }
        })
    }

    private fun deliver(loaded: List<Tweet>?, error: String) {
        Handler(Looper.getMainLooper()).post {
            if (loaded == null) {
                actionCallback?.failure(TwitterException("Timeline of @${timeline.screenName} not loaded: $error"))
            } else {
                tweets.addAll(loaded)
                notifyDataSetChanged()
                actionCallback?.success(Result(loaded.firstOrNull()))
            }
        }
    }

    override fun getCount() = tweets.size
    override fun getItem(position: Int) = tweets[position]
    override fun getItemId(position: Int) = position.toLong()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (convertView as? TextView ?: TextView(parent.context)).apply { text = tweets[position].text }

    class Builder(private val context: Context?) {
        private var timeline: UserTimeline? = null
        private var actionCallback: Callback<Tweet>? = null
        private var viewStyle = 0

        fun setTimeline(timeline: UserTimeline) = apply { this.timeline = timeline }
        fun setOnActionCallback(callback: Callback<Tweet>) = apply { actionCallback = callback }
        fun setViewStyle(style: Int) = apply { viewStyle = style }
        fun build() = TweetTimelineListAdapter(timeline!!, actionCallback, viewStyle)
    }

    private companion object {
        val client = OkHttpClient()
    }
}
