/*
 * A static holder for the Context that the core's classes read when they need one.
 */
package core;

import android.content.Context;

/**
 * The context the core works with: the Application sets it first, the running Activity then sets
 * it to itself.
 */
public class AppContext {

    public static Context context;

}
