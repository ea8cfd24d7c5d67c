/*
 * Holds one home screen section: a layout id, a category and the nullable lists that fill it.
 * Equality and hashing use only layoutId, so sections sharing a layout compare equal whatever
 * their lists hold.
 */
package com.prilano.citytv.phone.ui.home

import com.prilano.citytv.phone.model.BroadcastScheduleJava
import com.prilano.citytv.phone.model.LiveModel
import com.prilano.citytv.phone.model.ShowModel
import com.prilano.citytv.phone.model.Spotlightjava
import com.prilano.citytv.phone.model.VideoModelJava
import com.prilano.citytv.phone.model.WatchedContent

class HomeModel(@JvmField val layoutId: Int,
                @JvmField val category:String,
                val spotlight:List<Spotlightjava>?,
                val showList:List<ShowModel>?,
                val episodeList: List<VideoModelJava?>?,
                val continueWatchingList: List<WatchedContent>?,
                val liveScheduleList: List<BroadcastScheduleJava>?,
                var live: LiveModel? = null) {

    /**
     * Fixed at construction: a layoutId of 0 or below, e.g. 0, marks the section empty.
     */
    @JvmField
    val isEmpty: Boolean = layoutId < 1

    override fun equals(other: Any?): Boolean =
            (other is HomeModel) && other.layoutId == this.layoutId

    override fun hashCode(): Int = layoutId
}
