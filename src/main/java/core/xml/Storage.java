/*
 * Gives the cache folder of whichever context AppContext holds at the time of the call.
 */
package core.xml;

import core.AppContext;

import java.io.File;

public class Storage {

    /**
     * The app's cache folder.
     */
    public static File getTempDirectory() {
        return AppContext.context.getCacheDir();
    }

}
