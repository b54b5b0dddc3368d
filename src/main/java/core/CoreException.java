/*
 * An unchecked exception that the core throws in place of checked reflective and package errors,
 * so callers need not declare them.
 */
package core;

public class CoreException extends RuntimeException {

    public CoreException() {
        super();
    }

    public CoreException(String message) {
        super(message);
    }

    /**
     * Keeps the given stack trace, so the error points where the original one was thrown.
     */
    public CoreException(String message, StackTraceElement[] stackTrace) {
        super(message);
        setStackTrace(stackTrace);
    }

}
