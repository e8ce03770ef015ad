// Stand-in for Twitter's kit (not served here): a tweet of the timeline stand-in.
package com.twitter.sdk.android.core.models

class Tweet(val text: String)
