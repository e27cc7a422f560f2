// Stand-in for appcompat-v7's android.support.v7.view.ContextThemeWrapper (appcompat is not on the class path): lets the JVM verify Glide's DrawableDecoderCompat, which then falls back from AppCompatResources as it does on Android.
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, 0);
        if (theme != null) {
            getTheme().setTo(theme);
        }
    }
}
