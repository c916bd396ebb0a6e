package beltanex.android.app.helpers

import java.util.Locale

/**
 * Each space-separated word is lowercased and its first letter title-cased, e.g. "rose PLANT"
 * becomes "Rose Plant".
 */
fun String.toTitleCase(): String {
	return this.split(" ").joinToString(" ") {
		it.lowercase().replaceFirstChar {
			if (it.isLowerCase()) it.titlecase(
				Locale.getDefault()
			) else it.toString()
		}
	}
}

fun String.withLeadingComma(): String {
	return ", $this"
}

/** Position of the first occurrence of search in text, or -1. */
object StringUtils {
	fun indexOf(text: String, search: String): Int {
		return text.indexOf(search)
	}
}
