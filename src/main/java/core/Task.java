/*
 * Runs a subclass's run() on the calling thread when start() is called, then notifies at most one
 * listener: the error listener if run() threw, the success listener otherwise. Listeners are set
 * through the chained onSuccess and onError setters. They must be set before start() to be called,
 * and each setter replaces the listener set before.
 */
package core;

/**
 * Runs its work on start() and reports to the success listener, or to the error listener with the
 * exception thrown.
 */
public class Task {

    private SuccessListener successListener;
    private ErrorListener errorListener;

    public interface SuccessListener {
        void onSuccess(Object sender, SuccessResult result);
    }

    public interface ErrorListener {
        void onError(Object sender, ErrorResult result);
    }

    public static class SuccessResult {
    }

    public static class ErrorResult {

        private final Exception exception;

        private ErrorResult(Exception exception) {
            this.exception = exception;
        }

        public boolean hasError() {
            return exception != null;
        }

        public Exception getException() {
            return exception;
        }
    }

    /**
     * The work of the task; none by default.
     */
    protected void run() {
    }

    public Task start() {
        try {
            run();
        } catch (Exception e) {
            // Only Exception is caught, so an Error thrown by run() passes up to the caller of
            // start() and no listener is called.
            if (errorListener != null) {
                errorListener.onError(this, new ErrorResult(e));
            }
            // Returning here keeps the success listener from running after a failure.
            return this;
        }
        if (successListener != null) {
            successListener.onSuccess(this, new SuccessResult());
        }
        return this;
    }

    public Task onSuccess(SuccessListener successListener) {
        this.successListener = successListener;
        return this;
    }

    public Task onError(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

}
