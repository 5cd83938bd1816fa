/*
 * Shows a retry screen for lost connectivity: a button tap shows a progress bar, waits 500 ms on
 * the main thread, asks NetworkStatus whether the device is online, and if so opens Main or Splash
 * depending on whether Globals reports the app as initialized.
 */
package com.soldenix.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

public class NetworkError extends Activity {

    private Globals globals;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_error);

        globals = (Globals) getApplicationContext();
        Button btnNetworkError = findViewById(R.id.btnNetworkError);

        progressBar = findViewById(R.id.progressNetworkError);
        progressBar.setVisibility(View.INVISIBLE);

        // Refresh application
        btnNetworkError.setOnClickListener(view -> {
            try {

                progressBar.setVisibility(View.VISIBLE);

                // Delaying the check lets the progress bar draw first; when offline, the bar is
                // just hidden again and the user can tap again.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {

                    NetworkStatus internetCheck = NetworkStatus.getInstance(NetworkError.this);
                    if (internetCheck.isOnline(getApplicationContext())) {
                        // proceed to load app
                        loadApp();
                    }

                    // Runs whether or not loadApp was called; loadApp also hides the bar again
                    // inside its own delayed task.
                    progressBar.setVisibility(View.GONE);

                }, 500);

            } catch (Exception e) {
                // do nothing
            }
        });

    }


    //Loads the main app
    private void loadApp() {
        //If app is initialized, go to main activity otherwise go to splash screen
        if (globals.getIsInitialized()) {
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                progressBar.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(NetworkError.this, Main.class);
                // CLEAR_TOP with NEW_TASK reuses an existing Main in its task and drops the
                // activities above it; finish() then removes this screen from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }, 500);
        } else {
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                progressBar.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(NetworkError.this, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen; moveTaskToBack(true) sends the whole task to the
        // background, so the app reopens on it.
        moveTaskToBack(true);
    }
    
}
