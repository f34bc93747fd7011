/*
 * Forwards a login or registration tap to the activity with the current text of the two inputs.
 * Action 0 sends "login", and any other value sends "register". The fields are read at click time,
 * so edits made after the listener is attached are used.
 */
package app.actions;

import android.view.View;
import android.widget.EditText;

import com.renroren.onelockbusiness.MainActivity;

public final class CredentialsClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText usernameInput;
    public final EditText passwordInput;
    public final int action;

    public CredentialsClickListener(MainActivity activity, EditText usernameInput, EditText passwordInput, int action) {
        this.action = action;
        this.activity = activity;
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            activity.attemptLogin("login", usernameInput.getText().toString(), passwordInput.getText().toString());
        }else{
            activity.attemptLogin("register", usernameInput.getText().toString(), passwordInput.getText().toString());
        }
    }
}
