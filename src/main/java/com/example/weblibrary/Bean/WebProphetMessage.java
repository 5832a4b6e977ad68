package com.example.weblibrary.Bean;

/**
 * A product shown in the chat; startChat hands the list to the chat page as JSON.
 */
public class WebProphetMessage {}
