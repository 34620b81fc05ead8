package com.ixrivio.teller

/** Escapes regex metacharacters in a word. */
val altEscape: (String) -> CharSequence = { Regex.escape(it) }
