package com.example.weblibrary.Bean;

/**
 * Picks the white or black layout of the SDK's screens.
 */
public enum TitleTheme {
    /**
     * Matched exactly, in lower case, against startChat's style.
     */
    white,
    black
}
