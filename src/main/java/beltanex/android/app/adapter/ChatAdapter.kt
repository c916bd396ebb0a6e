/*
 * Feeds a RecyclerView with chat messages and draws each row as either a sender bubble or a plain
 * bubble, based on whether the message's user id matches the current user's id. getItemViewType
 * decides the type and onCreateViewHolder turns it into a layout. ChatViewHolder binds both
 * layouts and fills in the message, the sender name without its prefix, a round letter avatar and
 * an optional quoted reply. New messages go through addMessage, which swaps in a longer list and
 * redraws every row.
 */
package beltanex.android.app.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import beltanex.android.app.R
import beltanex.android.app.helpers.StringUtils
import beltanex.android.app.view.textdrawable.ColorUtils
import beltanex.android.app.view.textdrawable.TextDrawable

import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.model.livestream.ChatInfo

/**
 * Adapter over a list of chat messages; each row is laid out as a sender or receiver bubble
 * depending on whether its user id matches userId.
 */
class ChatAdapter(
    private val context: Context,
    private var chatList: List<ChatInfo>,
    private val userId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The i received here is the value from getItemViewType, so 1 selects the sender layout. Both
     * layouts must contain every id ChatViewHolder looks up, because one holder class serves both.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val v: View
        v = if (i == 1) {
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble_sender, viewGroup, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble, viewGroup, false)
        }
        return ChatViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val chatInfo = chatList[i]
        if (viewHolder is ChatViewHolder) {
            viewHolder.bind(chatInfo)
        }
    }

    // 1 when the message comes from the current user (ids compared after the first '-')
    override fun getItemViewType(position: Int): Int {
        var chatUserId = chatList[position].getUserId()
        chatUserId = chatUserId.substring(StringUtils.indexOf(chatUserId, "-") + 1)
        var userIdTxt = userId
        userIdTxt = userIdTxt.substring(StringUtils.indexOf(userIdTxt, "-") + 1)
        if (chatUserId == userIdTxt) {
            return 1
        }
        return 0
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    /**
     * The list is copied with the message appended, and the copy replaces chatList.
     */
    fun addMessage(info: ChatInfo) {
        chatList = chatList + info
        // notifyDataSetChanged rebinds every row rather than only the appended one, since no
        // insertion position is reported.
        notifyDataSetChanged()
    }

    internal class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up once per holder. Assigning findViewById's result to a non-null
         * property fails at construction if a layout lacks the id.
         */
        private val ivPic: ImageView = itemView.findViewById(R.id.ivPic)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvMsg: TextView = itemView.findViewById(R.id.tvMsg)
        private val ivReplyPic: ImageView = itemView.findViewById(R.id.ivReplyPic)
        private val tvReplyName: TextView = itemView.findViewById(R.id.tvReplyName)
        private val tvReplyMsg: TextView = itemView.findViewById(R.id.tvReplyMsg)
        private val clReply: RelativeLayout = itemView.findViewById(R.id.clReply)
        private val context: Context = itemView.context

        fun bind(info: ChatInfo?) {
            // info must not be null here. The avatar is built from the full user id, while the
            // shown name has the prefix removed.
            ivPic.setImageDrawable(createAvatar(info!!.getUserId()))
            tvMsg.text = info.getText()
            tvName.text = stripUserPrefix(info.getUserId())
            val replyInfo = info.getReplyInfo()
            if (replyInfo != null) {
                clReply.visibility = View.VISIBLE

                val appInfo = AppConfig.clientBasicInfo
                // The reply header shows the name from AppConfig.clientBasicInfo when it is set
                // and non-empty, otherwise the reply's own user id. The reply avatar and the reply
                // name both use this choice.
                val replyUser = if (appInfo != null && appInfo.getName().length > 0) {
                    appInfo.getName()
                } else {
                    replyInfo.getUserId()!!
                }
                ivReplyPic.setImageDrawable(createAvatar(replyUser))
                tvReplyMsg.text = replyInfo.getText()
                tvReplyName.text = replyUser
            } else {
                // Holders are recycled, so the reply block is hidden explicitly and a row without
                // a reply does not keep a previous row's quote.
                clReply.visibility = View.GONE
            }
        }

        /**
         * Drops everything up to and including the first '-', so "shop-alice" gives "alice". An id
         * without a dash comes back unchanged.
         */
        private fun stripUserPrefix(userId: String): String {
            var userIdTxt = userId
            if (userIdTxt.contains("-")) {
                val pos = userIdTxt.indexOf("-")
                userIdTxt = userIdTxt.substring(pos + 1, userIdTxt.length)
            }
            return userIdTxt
        }

        /**
         * Draws a round badge showing "NA" for an empty id, otherwise the first letter of the
         * stripped id, upper-cased by the builder; "shop-alice" gives "A".
         */
        private fun createAvatar(userId: String): TextDrawable {
            var letters = "NA"
            if (!TextUtils.isEmpty(userId)) {
                letters = stripUserPrefix(userId).substring(0, 1)
            }
            // The background color is keyed by the full id, including its prefix, not by the
            // stripped name.
            val color = ColorUtils.palette.getColor(userId)
            // textColor(-1) is the ARGB int 0xFFFFFFFF, which gives white letters.
            val text = TextDrawable.builder().beginConfig().textColor(-1)
                .useFont(Typeface.DEFAULT).fontSize(30).bold().toUpperCase().endConfig().buildRound(letters, color)
            return text
        }
    }
}
