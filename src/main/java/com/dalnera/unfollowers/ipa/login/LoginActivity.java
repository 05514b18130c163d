/*
 * Abstract activity that shows a login form, checks its two fields and hands the trimmed values to
 * the client from getInstagram for an asynchronous login. The nested callback clears the form and
 * hides the progress bar. It then either logs a failure event and shows a toast, or logs a login
 * event and calls the subclass's showContent. Subclasses must call showLoginLayout before any
 * click, because every view field is assigned only there. The isDestroyed flag, together with
 * isFinishing, keeps a late callback from changing the progress bar of a dead activity.
 */
package com.dalnera.unfollowers.ipa.login;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.dalnera.unfollowers.R;
import com.dalnera.unfollowers.ipa.object.LoginResponse;
import com.dalnera.unfollowers.ipa.p016a.LoginCallback;
import com.dalnera.unfollowers.ipa.p017b.InstagramClient;
import com.dalnera.unfollowers.ipa.p017b.StringUtils;

public abstract class LoginActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private EditText etUsername, etPassword;
    private TextView btLogin;
    private Toolbar toolbar;

    /**
     * Set only in onDestroy; read through isAlive.
     */
    private boolean isDestroyed;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    protected boolean isAlive() {
        return !isDestroyed && !isFinishing();
    }

    /**
     * Called once a login result counts as a success.
     */
    public abstract void showContent();

    public void showLoginLayout() {
        setContentView(R.layout.login);
        btLogin = (TextView) findViewById(R.id.login);
        etUsername = (EditText) findViewById(R.id.username);
        etPassword = (EditText) findViewById(R.id.password);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // SRC_IN swaps the background drawable's colour for the given one and keeps its alpha,
        // which recolours the field underline.
        etUsername.getBackground().setColorFilter(Color.parseColor("#C5C7CC"), PorterDuff.Mode.SRC_IN);
        etPassword.getBackground().setColorFilter(Color.parseColor("#C5C7CC"), PorterDuff.Mode.SRC_IN);

        setSupportActionBar(toolbar);
        setTitle("Welcome");
        btLogin.setOnClickListener(new LoginButtonClickListener(etUsername, etPassword));
    }

    class LoginButtonClickListener implements View.OnClickListener {

        final EditText username;
        final EditText password;

        LoginButtonClickListener(EditText etUsername, EditText etPassword) {
            this.username = etUsername;
            this.password = etPassword;
        }

        @Override
        public void onClick(View view) {
            // Empty text is caught first, so the blank checks below only see fields holding
            // whitespace.
            if (TextUtils.isEmpty(etUsername.getText().toString())) {

            } else if (TextUtils.isEmpty(etPassword.getText().toString())) {

            } else if (StringUtils.isBlank(username.getText().toString())) {
                // Blank text is flagged on the field itself, and the login is not started.
                username.setError("error");
            } else if (StringUtils.isBlank(password.getText().toString())) {
                password.setError("error");
            } else {
                // Shown before the request starts; the callback hides it again whatever the
                // outcome.
                toggleProgress(true);
                // Both values are trimmed, so surrounding spaces are not sent.
                getInstagram().loginIn(
                        LoginActivity.this,
                        username.getText().toString().trim(),
                        password.getText().toString().trim(),
                        new LoginCallbackImpl());
            }
        }

        class LoginCallbackImpl implements LoginCallback {

            @Override
            public void onResult(LoginResponse loginResponse) {
                // Runs on every result, success or failure; an exception here is only printed so
                // the result below is still handled.
                try {
                    username.setText("");
                    password.setText("");
                    toggleProgress(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null response and a status of "fail" both count as failure; any other status,
                // including a null one, counts as success.
                if (loginResponse == null || "fail".equals(loginResponse.getStatus())) {
                    String tt = "Error. Try again";
                    Answers.getInstance().logCustom(new CustomEvent("Login Failed"));
                    // The server's message replaces the default text only when the status is
                    // "fail" and the message is non-null.
                    if (loginResponse != null && "fail".equals(loginResponse.getStatus())) {
                        if (loginResponse.getMessage() != null) {
                            tt = loginResponse.getMessage();
                        }
                    }
                    toast(tt);
                } else {
                    Answers.getInstance().logLogin(new LoginEvent());
                    showContent();
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void toast(String message) {
        runOnUiThread(new ToastRunnable(message));
    }

    class ToastRunnable implements Runnable {

        final String message;

        ToastRunnable(String message) {
            this.message = message;
        }

        public void run() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    private void toggleProgress(boolean show) {
        // INVISIBLE keeps the bar's layout space, so the form does not shift when it hides.
        if (isAlive()) progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Supplies the client whose loginIn runs the request and later calls the callback.
     */
    public abstract InstagramClient getInstagram();
}
