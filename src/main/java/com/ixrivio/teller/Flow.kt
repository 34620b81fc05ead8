/*
 * Direction of each found item, matched by name from the engine's answer.
 */
package com.ixrivio.teller

/**
 * A missing or unknown name falls back to NONE.
 */
enum class Flow { IN, OUT, NONE }
