// Stand-in for Twitter's tweetui (a sign-in and social service that no registry here serves). No
// real consumer key exists here, so its service refuses the one the app was initialised with: the
// adapter holds no tweets and reports the refusal once, on the main thread, to the action callback.
package com.twitter.sdk.android.tweetui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet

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
        val key = Twitter.config?.authConfig?.consumerKey
        Handler(Looper.getMainLooper()).post {
            actionCallback?.failure(TwitterException("Consumer key refused: $key (@${timeline.screenName})"))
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
}
