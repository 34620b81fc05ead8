package com.ixrivio.teller

/** Escapes regex metacharacters in a word. */
val altEsc: (String) -> CharSequence = { Regex.escape(it) }
