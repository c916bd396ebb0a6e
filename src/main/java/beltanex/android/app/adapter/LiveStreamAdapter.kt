/*
 * Shows a list of live streams mixed with section headers, where each LiveStreamInfo decides
 * through getViewType whether it is drawn as a header (0) or as a stream card. Headers take their
 * title from the entry's status. Cards show title, start time, first influencer and a rounded
 * background that is red while the stream is in progress. Tapping a card stores the stream as JSON
 * plus its last-modified value in AppPreferences and then opens LiveStreamingActivity. Assigning
 * streams redraws the whole list.
 */
package beltanex.android.app.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson

import beltanex.android.app.R
import beltanex.android.app.activities.LiveStreamingActivity
import beltanex.android.app.helpers.AppPreferences
import beltanex.android.app.helpers.OrdinalDateFormatter

import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.livestream.InfluencerInfo
import privaza.android.baselib.model.livestream.LiveStreamInfo

class LiveStreamAdapter(private val context: Context, livestreamList: List<LiveStreamInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list triggers notifyDataSetChanged, so callers refresh the view by assigning
     * to this property.
     */
    var streams: List<LiveStreamInfo> = livestreamList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Any view type other than 0 yields a stream card, so every getViewType value besides 0 maps
     * to LiveStreamViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view: View
        if (i == 0) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_live_stream_section, viewGroup, false)
            return SectionViewHolder(view)
        } else {
            view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_live_stream, viewGroup, false)
            return LiveStreamViewHolder(view)
        }
    }

    /**
     * The holder class is checked rather than the view type, so each entry is bound by whichever
     * holder onCreateViewHolder built for its type.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val info = streams[i]
        if (viewHolder is LiveStreamViewHolder) {
            viewHolder.bind(info)
        } else if (viewHolder is SectionViewHolder) {
            viewHolder.bind(info)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val info = streams[position]
        return info.getViewType()
    }

    override fun getItemCount(): Int {
        return streams.size
    }

    internal class LiveStreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val viewStreamPlayBg: ImageView = itemView.findViewById(R.id.viewStreamPlayBg)
        private val ivPlay: ImageView = itemView.findViewById(R.id.ivPlay)
        private val tvStreamTitle: TextView = itemView.findViewById(R.id.tvStreamTitle)
        private val tvStreamTime: TextView = itemView.findViewById(R.id.tvStreamTime)
        private val tvStreamOwnerName: TextView = itemView.findViewById(R.id.tvStreamOwnerName)
        private val tvStreamOwnerRole: TextView = itemView.findViewById(R.id.tvStreamOwnerRole)
        private val groupModerate: Group = itemView.findViewById(R.id.groupModerate)
        private val context: Context = itemView.context


        fun bind(info: LiveStreamInfo?) {
            // Gray is the default background. Only a status of "in_progress", compared without
            // case, switches it to red and shows the play icon.
            var color = R.color.gray_color
            if (info != null) {
                if (info.getStatus().equals("in_progress", ignoreCase = true)) {
                    // The play icon is set in both branches, so a recycled card does not keep the
                    // icon of the stream it showed before.
                    ivPlay.visibility = View.VISIBLE
                    color = R.color.red_circle
                } else {
                    ivPlay.visibility = View.GONE
                }
                tvStreamTitle.text = info.getName()
                // The start time is narrowed to Int and then multiplied by 1000 before formatting,
                // so a value of 90 reaches formatDate as 90000.
                val dateL = info.getStartTime().toInt().toLong()
                tvStreamTime.text = OrdinalDateFormatter.formatDate(dateL * 1000)
                // Only the first influencer is shown. With none, the whole moderator group is
                // hidden.
                if (info.getInfluencers() != null && info.getInfluencers().size > 0) {
                    groupModerate.visibility = View.VISIBLE
                    val influencer = info.getInfluencers()[0] as InfluencerInfo
                    tvStreamOwnerRole.text = influencer.getDesignation()
                    tvStreamOwnerName.text = influencer.getName()
                } else {
                    groupModerate.visibility = View.GONE
                }
            }
            // The listener is reattached on every bind, so a recycled card opens the stream it now
            // shows.
            itemView.setOnClickListener { onItemClick(info) }
            val drawable = ColorDrawable(ContextCompat.getColor(context, color))
            // The background is a flat ColorDrawable passed through Glide so that center-crop and
            // a 14-pixel corner radius are applied to it.
            Glide.with(context).load(drawable)
                .transform(CenterCrop(), RoundedCorners(14)).into(viewStreamPlayBg);
        }

        private fun onItemClick(info: LiveStreamInfo?) {
            // The preference key joins a fixed prefix with the integrations string resource, so it
            // follows that resource's value.
            val key = "livestreaming" + context.getString(R.string.integrations)
            val livestream = Gson().toJson(info).toString()
            // Both values are saved before startActivity, so they are already stored when
            // LiveStreamingActivity starts.
            AppPreferences.getInstance(context).saveString(key, livestream)
            AppPreferences.getInstance(context).saveString(
                AppConfig.livestreaming_last_modified,
                info!!.getLastModified().toString()
            )
            val intent = Intent(context, LiveStreamingActivity::class.java)
            context.startActivity(intent)
        }
    }

    internal class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvSeparateTitle: TextView = itemView.findViewById(R.id.tvSeparateTitle)


        fun bind(sectionStr: LiveStreamInfo?) {
            // Headers reuse LiveStreamInfo: "in_progress" gives "Live Streams", "ended" gives
            // "Ended Streams", and any other status falls back to "Upcoming Streams".
            var title = "Upcoming Streams"
            if (sectionStr!!.getStatus().equals("in_progress", ignoreCase = true)) {
                title = "Live Streams"
            }else if (sectionStr.getStatus().equals("ended", ignoreCase = true)){
                title = "Ended Streams"
            }
            tvSeparateTitle.text = title
        }

    }
}
