// Stand-in for a class of a shrunk ExoPlayer build (its member names B and i exist in no served
// package): just the two members that DeferredActionRunnable type 0 uses.
package com.google.android.exoplayer2.source.hls

open class HlsSampleStreamWrapper {
    @JvmField
    var B = false

    open fun i() {
    }
}
