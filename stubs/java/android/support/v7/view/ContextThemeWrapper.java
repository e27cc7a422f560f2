// Stand-in for appcompat-v7's android.support.v7.view.ContextThemeWrapper (appcompat is not on the class path): Glide's DrawableDecoderCompat names it, and the JVM's verifier must find it before Glide can fall back to the support-v4 drawable loader.
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
