package com.ixrivio.teller

/** What the word-problem banner shows. */
enum class AiState { NONE, NO_KEY, BUSY, CANT, OFFLINE, NO_REACH, BAD_KEY, LIMIT, SLOW, NO_ANSWER }
