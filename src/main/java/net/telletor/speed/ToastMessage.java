/*
 * Shows its message as a short toast, using Main.instance as the context.
 */
package net.telletor.speed;

final class ToastMessage implements Runnable {

    private final String message;

    ToastMessage(final String message) {
        this.message = message;
    }

    public final void run() {
        android.widget.Toast.makeText(Main.instance, this.message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
