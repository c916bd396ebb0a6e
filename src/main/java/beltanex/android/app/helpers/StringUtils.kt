/*
 * Small string helpers: title-casing space-separated words, prefixing a comma and space, and an
 * index lookup.
 */
package beltanex.android.app.helpers

import java.util.Locale

fun String.toTitleCase(): String {
	// Splits on single spaces, so runs of spaces give empty words and are kept.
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

object StringUtils {
	/** The index of the first occurrence of the text, or -1. */
	fun indexOf(text: CharSequence, search: String): Int = text.indexOf(search)
}

/**
 * Lets Java call the top-level form as leadingComma.
 */
@JvmName("leadingComma")
fun withLeadingComma(value: String): String = value.withLeadingComma()
