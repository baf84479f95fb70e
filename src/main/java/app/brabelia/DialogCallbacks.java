/*
 * Holds three optional Runnable hooks, for success, cancel and dismiss, plus an int mode. Callers
 * set them and read them back. Hooks never set stay null, so whoever runs them must check first.
 */
package app.brabelia;

public class DialogCallbacks {
    private Runnable onSuccess;
    private Runnable onCancel;
    private Runnable onDismiss;
    private int mode;

    public Runnable getOnSuccess() {
        return onSuccess;
    }
    public Runnable getOnCancel() {
        return onCancel;
    }
    public Runnable getOnDismiss() {
        return onDismiss;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }
    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }
    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }
}
