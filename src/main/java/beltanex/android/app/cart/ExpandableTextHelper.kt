/*
 * Shows a TextView either cut down to a number of lines with a clickable expand label, or in full
 * with a clickable collapse label. setExpandableText only registers a one-shot layout listener,
 * because line positions are known only after layout. The listener then trims the text, appends
 * the label, and addExpandSpan attaches an ExpandToggleSpan to it. Tapping that span calls
 * setExpandableText again with the opposite mode: maxLines -1 with the view-less label, or
 * stringReference as maxLines with the view-more label. The two modes therefore alternate on each
 * tap.
 */
package beltanex.android.app.cart

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import beltanex.android.app.R

class ExpandableTextHelper(val context: Context) {
    /**
     * maxLines records the mode the text was drawn in: -1 means expanded, any other value means
     * cut down.
     */
    private class ExpandToggleSpan(
        val view: TextView,
        val maxLines: Int,
        val expandableTextHelper: ExpandableTextHelper,
        val originalText: String,
        val stringReference: Int
    ) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            // Reassigning the same layout params asks for a new layout pass, which the listener
            // registered by the following setExpandableText call needs in order to run.
            view.layoutParams = view.layoutParams
            view.invalidate()
            if (maxLines != -1) {
                expandableTextHelper.setExpandableText(
                    view,
                    -1,
                    expandableTextHelper.context.getString(R.string.view_less),
                    originalText,
                    stringReference
                )
            } else {
                expandableTextHelper.setExpandableText(
                    view,
                    stringReference,
                    expandableTextHelper.context.getString(R.string.view_more),
                    originalText,
                    stringReference
                )
            }
        }
    }

    // Once laid out, cuts the text to maxLines and appends the clickable expand/collapse label
    private inner class ExpandLayoutListener(
        val maxLines: Int,
        private val tv: TextView,
        val expandText: String,
        val expandableTextHelper: ExpandableTextHelper,
        val originalText: String,
        val stringReference: Int
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Removes itself first, so each setExpandableText call trims the text only once.
         */
        override fun onGlobalLayout() {
            tv.viewTreeObserver.removeGlobalOnLayoutListener(this)
            // The trimming branches keep the first visible lines minus expandText.length - 1
            // characters, then add a space and the label. Example: maxLines 2, the second line
            // ends at index 80, and the label is 9 characters. subSequence(0, 72) is kept, then "
            // " and the label are appended.
            if (maxLines == 0) {
                val lineEndIndex = tv.layout.getLineEnd(0)
                val text = tv.text.subSequence(
                    0,
                    lineEndIndex - expandText.length + 1
                ).toString() + " " + expandText
                tv.text = text
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.setText(
                    expandableTextHelper.addExpandSpan(
                        Html.fromHtml(tv.text.toString()),
                        tv,
                        maxLines,
                        expandText,
                        originalText,
                        stringReference
                    ), TextView.BufferType.SPANNABLE
                )
            } else if (maxLines > 0 && tv.lineCount > maxLines) {
                val lineEndIndex = tv.layout.getLineEnd(maxLines - 1)
                val text = tv.text.subSequence(
                    0,
                    lineEndIndex - expandText.length + 1
                ).toString() + " " + expandText
                tv.text = text
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.setText(
                    expandableTextHelper.addExpandSpan(
                        Html.fromHtml(tv.text.toString()),
                        tv,
                        maxLines,
                        expandText,
                        originalText,
                        stringReference
                    ), TextView.BufferType.SPANNABLE
                )
            } else if (maxLines > 0 && tv.lineCount <= maxLines) {
                tv.text = originalText
            } else {
                val text = "$originalText $expandText"
                tv.text = text
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.setText(
                    expandableTextHelper.addExpandSpan(
                        Html.fromHtml(tv.text.toString()),
                        tv,
                        maxLines,
                        expandText,
                        originalText,
                        stringReference
                    ), TextView.BufferType.SPANNABLE
                )
            }
        }
    }

    fun setExpandableText(
        tv: TextView,
        maxLines: Int,
        expandText: String,
        originalText: String,
        stringReference: Int
    ) {
        // The tag keeps the text the view held on the first call only, and later calls leave it
        // alone.
        if (tv.tag == null) {
            tv.tag = tv.text
        }
        val vto = tv.viewTreeObserver
        vto.addOnGlobalLayoutListener(
            ExpandLayoutListener(
                maxLines,
                tv,
                expandText,
                this,
                originalText,
                stringReference
            )
        )
    }

    /**
     * The span is placed on the first occurrence of expandText, so if the body text itself
     * contains the label string, that earlier match becomes the clickable part. With no match, the
     * text is returned without a span.
     */
    private fun addExpandSpan(
        markup: Spanned,
        view: TextView,
        maxLines: Int,
        expandText: String,
        originalText: String,
        stringReference: Int
    ): SpannableStringBuilder {
        val str = markup.toString()
        val ssb = SpannableStringBuilder(markup)
        if (str.contains(expandText)) {
            ssb.setSpan(
                ExpandToggleSpan(
                    view,
                    maxLines,
                    this,
                    originalText,
                    stringReference
                ),
                str.indexOf(expandText),
                str.indexOf(expandText) + expandText.length,
                0
            )
        }
        return ssb
    }
}
