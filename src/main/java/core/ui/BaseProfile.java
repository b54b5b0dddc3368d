/*
 * Holds the single profile instance, which its constructor registers, and dispatches named actions
 * by reflection. A name such as "about" becomes callAbout on the profile or buildAbout on the
 * content. Subclasses pass their settings to setup in configure, and react in onReady once the
 * screens are built.
 */
package core.ui;

import core.CoreException;
import core.ui.config.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The app's profile: its settings and its navigation. navigate(name) runs call<Name> here,
 * build(name) runs build<Name> on the content.
 */
public abstract class BaseProfile {

    /**
     * The last profile constructed wins. Null until Activity creates one.
     */
    private static BaseProfile instance;

    BaseContent content;
    private Settings settings;

    protected BaseProfile() {
        instance = this;
    }

    public static BaseProfile getInstance() {
        return instance;
    }

    public BaseContent getContentView() {
        return content;
    }

    protected void setup(Settings settings) {
        this.settings = settings;
    }

    protected abstract void configure();

    protected abstract void onReady();

    public void navigate(String name, Object... args) {
        invoke(this, "call", name, args);
    }

    public void build(String name, Object... args) {
        invoke(getContentView(), "build", name, args);
    }

    public void callAbout() {
        build("about");
    }

    private static void invoke(Object target, String prefix, String name, Object[] args) {
        // Only the first letter is upper-cased, so "dietView" gives callDietView. An empty name
        // throws StringIndexOutOfBoundsException here.
        String methodName = prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : target.getClass().getMethods()) {
            // getMethods lists only public methods, inherited ones included. Overloads are told
            // apart by argument count alone, and the first match in getMethods order is invoked.
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    method.invoke(target, args);
                    return;
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    // A RuntimeException thrown by the called method is rethrown with its own
                    // type. A checked one is wrapped, keeping its stack trace.
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new CoreException(cause.toString(), cause.getStackTrace());
                } catch (IllegalAccessException e) {
                    throw new CoreException(e.toString(), e.getStackTrace());
                }
            }
        }
        throw new CoreException("No " + methodName + " for " + args.length + " arguments");
    }

}
