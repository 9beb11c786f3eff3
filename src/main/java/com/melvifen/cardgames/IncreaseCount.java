package com.melvifen.cardgames;

/**
 * What the games server answers to a count increase; nothing reads a field of it.
 */
public class IncreaseCount {
}
