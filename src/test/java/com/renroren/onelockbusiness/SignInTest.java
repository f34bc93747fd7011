package com.renroren.onelockbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    @Test
    public void startShowsTheSignInForm() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.formLayout.getVisibility());
        assertEquals("Email", ((EditText) activity.findViewById(R.id.emailInput)).getHint().toString());
        assertEquals("Password", ((EditText) activity.findViewById(R.id.passwordInput)).getHint().toString());
        assertEquals("Login", text((Button) activity.findViewById(R.id.loginBtn)));
        assertEquals("Register", text((Button) activity.findViewById(R.id.registerBtn)));
        assertEquals(View.GONE, activity.checkNow.getVisibility());
    }
}
