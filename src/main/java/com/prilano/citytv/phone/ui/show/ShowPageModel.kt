/*
 * Holds one show page row: layout, category, video, show and season.
 */
package com.prilano.citytv.phone.ui.show

import com.prilano.citytv.phone.model.ShowModel
import com.prilano.citytv.phone.model.VideoModelJava

data class ShowPageModel(@JvmField val layoutId: Int,
                         @JvmField val category:String,
                         @JvmField val vm: VideoModelJava?,
                         @JvmField val show: ShowModel?,
                         @JvmField val season:Int
){

    /**
     * Equal when layoutId and the video's bc_id match, two null videos included; hashCode uses
     * layoutId alone, so equal rows hash alike.
     */
    override fun equals(other: Any?): Boolean = (other is ShowPageModel) && (other.layoutId == this.layoutId && other.vm?.bc_id == this.vm?.bc_id)

    override fun hashCode(): Int = layoutId
}
