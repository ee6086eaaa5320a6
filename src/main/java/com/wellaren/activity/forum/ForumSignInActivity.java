/*
 * Collects a user name and password, requires both, then signs in on a BackgroundTask through the
 * app's ForumManager. The worker first names the module with getModule, since signIn posts to the
 * manager's current module. It then loads the user so the module counts as signed in. Back on the
 * main thread, a null result shows a refusal on the password field. Otherwise the credentials are
 * stored for the module and the screen finishes with RESULT_OK.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.Egyptian.Product.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.ForumManager;
import com.wellaren.util.BackgroundTask;

import java.io.IOException;

/**
 * Signs in to the forum of ARG_MODULE_ID with a name and password; on success stores them and
 * answers RESULT_OK.
 */
public class ForumSignInActivity extends AppCompatActivity {
    private ApplicationContext context;
    private EditText userNameView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        context = (ApplicationContext) getApplicationContext();
        userNameView = findViewById(R.id.user_name);
        passwordView = findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void signIn() {
        final String userName = userNameView.getText().toString();
        final String password = passwordView.getText().toString();
        // The user name is checked first, so an all-empty form marks only that field and sends no
        // request.
        if (userName.isEmpty()) {
            userNameView.setError(getString(R.string.field_required));
            return;
        }
        if (password.isEmpty()) {
            passwordView.setError(getString(R.string.field_required));
            return;
        }
        // Without the extra the id is 0, which getModule matches only if a module has id 0.
        final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        new BackgroundTask() {
            @Override
            protected Object doBackground() {
                ForumManager forumManager = context.forumManager;
                try {
                    ForumModule module = forumManager.getModule(moduleId);
                    forumManager.signIn(userName, password);
                    forumManager.loadUser(moduleId);
                    return module;
                } catch (IOException e) {
                    ErrorLogger.log(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object module) {
                if (module == null) {
                    passwordView.setError(getString(R.string.sign_in_refused));
                    return;
                }
                // Credentials are stored only after the forum accepted them, and on the main
                // thread.
                context.forumCredentials.setUserName((ForumModule) module, userName);
                context.forumCredentials.setPassword((ForumModule) module, password);
                setResult(RESULT_OK);
                finish();
            }
        }.execute();
    }
}
