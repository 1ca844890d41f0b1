/*
 * Stand-in for the dmax SpotsDialog library, which no registry serves: a plain progress dialog
 * that shows its message. Only the members this app calls.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message == null ? "" : message).create();
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
