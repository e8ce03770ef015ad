/*
 * Shows a dialog that loads a Twitter user timeline into a list, with a progress bar and message
 * text shown in its place while loading. onActivityCreated initializes the Twitter SDK, and
 * onCreateDialog inflates the layout and keeps its three views in fields. Each onResume sets the
 * loading or no-internet message and starts a fresh TimelineLoadTask, which builds the timeline
 * and adapter off the main thread. onPostExecute attaches the adapter only while the fragment is
 * still added, and onPause cancels the task, so a paused dialog never receives a late adapter.
 */
package com.fenverio.circumvesuviana.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenverio.circumvesuviana.R
import com.fenverio.circumvesuviana.utils.NetworkUtils
import com.fenverio.circumvesuviana.utils.Utils
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter
import com.twitter.sdk.android.tweetui.UserTimeline

class WarningsFragment : DialogFragment() {
    /**
     * These three views are set in onCreateDialog and stay null until then, which is why every
     * later use checks for null first.
     */
    private var loadingView: ProgressBar? = null
    private var messageView: AppCompatTextView? = null
    private var listView: ListView? = null
    /**
     * Holds the task started by the latest onResume; cancelTask stops it before it is replaced and
     * again on pause.
     */
    private var loadTask: TimelineLoadTask? = null

    /**
     * The class is inner so it can reach the fragment's views and isAdded, and the suppression
     * covers the fragment reference it keeps while running.
     */
    @SuppressLint("StaticFieldLeak")
    inner class TimelineLoadTask(private val context: Context?, private val listView: ListView?): AsyncTask<Void, Void, Void>() {
        var timeline: UserTimeline? = null
        var adapter: TweetTimelineListAdapter? = null
        private val twitterName = "OrarioEav"

        /**
         * Runs on a worker thread, so it only builds the timeline and adapter and touches no
         * views; onPostExecute hands the adapter to the list on the main thread.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                this.timeline = UserTimeline.Builder()
                    .screenName(twitterName)
                    .build()
                if (timeline != null) {
                    // Captured so the callback below can check whether the fragment is still
                    // attached before touching its views.
                    val fragment = this@WarningsFragment
                    adapter = TweetTimelineListAdapter.Builder(context)
                        .setOnActionCallback(object: com.twitter.sdk.android.core.Callback<Tweet>(){
                            override fun failure(exception: TwitterException) {
                                // getString needs the fragment attached to a context, so both
                                // callbacks do nothing once it has been detached.
                                if (fragment.isAdded) {
                                    if (fragment.loadingView != null) {
                                        fragment.loadingView!!.visibility = View.GONE
                                    }
                                    if (fragment.messageView != null) {
                                        fragment.messageView!!.text = fragment.getString(R.string.no_server)
                                    }
                                }
                            }

                            override fun success(result: Result<Tweet>) {
                                if (fragment.isAdded) {
                                    if (fragment.loadingView != null) {
                                        fragment.loadingView!!.visibility = View.GONE
                                    }
                                    if (fragment.messageView != null) {
                                        fragment.messageView!!.text = fragment.getString(R.string.no_warning)
                                    }
                                }
                            }
                        })
                        .setTimeline(timeline!!)
                        .also { it.setViewStyle(R.style.tw__TweetStyle_custom) }
                        .build()

                }
            } catch (exp: IllegalStateException) {
                // The exception is only printed, and adapter stays null, so onPostExecute sets
                // nothing and the list keeps showing its empty view.
                exp.printStackTrace()
            }
            return null
        }

        /**
         * AsyncTask calls this on the main thread and skips it for a cancelled task, so a task
         * cancelled in onPause never sets the adapter.
         */
        override fun onPostExecute(result: Void?) {
            if (this@WarningsFragment.isAdded) {
                if (adapter != null && listView != null) {
                    listView!!.adapter = adapter
                }
            }
        }
    }

    /**
     * Cancels with interrupt. A null or already cancelled task is left alone, and any throwable
     * from cancel is swallowed so onPause and onResume always go on.
     */
    private fun cancelTask() {
        try {
            if (loadTask != null) {
                if (!loadTask!!.isCancelled) {
                    loadTask!!.cancel(true)
                }
            }
        } catch (ignore: Throwable){
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is not saved and super is not called
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        // The fragment lifecycle runs this before onResume, so the SDK is initialized before the
        // first TimelineLoadTask builds a timeline; it is skipped when no activity is attached.
        if (activity != null) {
            Twitter.initialize(TwitterConfig.Builder(activity)
                .logger(DefaultLogger(Log.ERROR))
                .twitterAuthConfig(TwitterAuthConfig(
                    "YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET")
                )
                .debug(false)
                .build()
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Cancelable, so back or an outside tap closes the dialog as well as the OK button does.
        val builder = MaterialAlertDialogBuilder(requireActivity(), R.style.ThemeMaterialAlertDialog)
            .setTitle(Utils.htmlLegacy(Utils.colorizeText(requireContext(), getString(R.string.action_warnings))))
            .setIcon(R.drawable.ic_warnings_darker)
            .setCancelable(true)
            .setPositiveButton(getString(android.R.string.ok)) { dialog, _ -> dialog.dismiss()}

        val inflater = requireActivity().layoutInflater
        // Inflated with no parent because the dialog, not a container, hosts this view.
        val dialogView = inflater.inflate(R.layout.fragment_warnings, null)

        loadingView = dialogView.findViewById(R.id.loading_view)
        messageView = dialogView.findViewById(R.id.message_view)
        listView = dialogView.findViewById(R.id.list_view)

        // While the list has no adapter or an empty one, ListView shows this view in its place.
        listView?.emptyView = dialogView.findViewById<RelativeLayout>(R.id.empty_view)

        builder.setView(dialogView)

        return builder.create()
    }

    override fun onPause() {
        // Cancelling here stops a task from onResume from delivering its adapter after the pause;
        // the next onResume starts a new one.
        cancelTask()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val activity = activity
        // Only the status text depends on connectivity; the task below is started either way.
        if (NetworkUtils.isNetworkConnected(activity)) {
            if (loadingView != null) {
                loadingView!!.visibility = View.VISIBLE
            }

            if (messageView != null) {
                messageView!!.text = getString(R.string.loading)
            }
        } else {
            if (loadingView != null) {
                loadingView!!.visibility = View.GONE
            }

            if (messageView != null) {
                messageView!!.text = getString(R.string.no_internet)
            }
        }

        // Stops any task still referenced before replacing it, so an older task cannot finish
        // after the new one has started.
        cancelTask()
        loadTask = TimelineLoadTask(activity, listView)
        loadTask!!.execute()
    }
}
