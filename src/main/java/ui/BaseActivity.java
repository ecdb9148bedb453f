/*
 * Injects the activity's fields before Activity.onCreate runs, by asking the application's
 * component for the ActivityInjector entry point. The entry point takes only ModeToggleActivity,
 * so this is cast without a check. The injected flag limits each instance to one injection.
 */
package ui;

import android.app.Activity;
import android.os.Bundle;

import com.sec.android.desktopmode.uiservice.activity.ModeToggleActivity;

import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injects the activity through the application's component before the subclass's onCreate runs.
 */
public abstract class BaseActivity extends Activity {
    public boolean injected = false;

    public interface ActivityInjector {
        void injectModeToggleActivity(ModeToggleActivity activity);
    }

    public void inject() {
        if (!injected) {
            injected = true;
            ModeToggleActivity self = UnsafeCasts.unsafeCast(this);
            EntryPointAccessors.fromApplication(this, ActivityInjector.class).injectModeToggleActivity(self);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before super.onCreate, so a subclass that calls super first already has its fields
        // set in the rest of its onCreate.
        inject();
        super.onCreate(bundle);
    }
}
