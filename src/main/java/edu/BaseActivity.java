/*
 * Common base for the app's activities. Each instance adds itself to the shared ActivityStack list
 * on creation and removes itself on destroy. On API 23 and above it chooses dark or light
 * status-bar icons to match the theme. Subclasses call showTitle after setContentView to set the
 * header text and wire the back button.
 */
package edu;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beikaobaodian.cehui_53.R;

import unnamed.ActivityStack;
import unnamed.AppUtils;
import unnamed.Prefs;

public class BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ActivityStack.activities.add(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int themeMode = Prefs.getThemeMode();
            // A stored mode of 0 means "follow the system", so the system's current theme mode is
            // used instead.
            if (themeMode==0) themeMode = AppUtils.getSystemThemeMode(this);

            View decorView = getWindow().getDecorView();
            int saved = decorView.getSystemUiVisibility();
            int flag;

            // Mode 1 requests the light-status-bar flag (dark icons); every other mode uses 0,
            // clearing all UI visibility flags.
            if (themeMode == 1)  flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else flag = 0;

            // The single flag replaces the whole visibility value and is written only when it
            // differs from the current one.
            if (saved != flag) decorView.setSystemUiVisibility(flag);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.activities.remove(this);
    }

    public void bindBackButton() {
        ImageButton imageButton = findViewById(R.id.b6);
        // The null check lets layouts without this button use showTitle.
        if (imageButton != null) {
            imageButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { BaseActivity.this.onBackPressed(); }});
        }
    }

    public void showTitle(String title) {
        TextView textView = findViewById(R.id.b7);
        if (textView != null) textView.setText(title);
        bindBackButton();
    }
}
