package com.base.minilauncher;

import android.content.Context;

/**
 * The application context of the launcher; MPLauncher.launch sets it before anything reads it.
 */
public class MPContext {
    public static Context CONTEXT;
}
