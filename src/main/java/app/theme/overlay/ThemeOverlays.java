package app.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Helper that wraps a view's {@link Context} in a theme overlay read from the view's
 * attributes. Call {@link #wrapWithOverlay(Context, AttributeSet, int, int)} from a view
 * constructor and pass the returned Context on to {@code super(...)}.
 */
public abstract class ThemeOverlays {
    /**
     * The first entry must stay first, because the code below reads index 0 as the view's theme
     * and index 1 as the fallback.
     */
    public static final int[] themeAttrs = new int[]{
            android.R.attr.theme,
            2130904309};

    public static final int[] overlayAttrs = new int[]{2130903922};

    /**
     * Resolves the overlay theme for the view described by {@code attrs} and returns a
     * {@link ContextThemeWrapper} that applies it, with the view's own theme attribute
     * applied on top. Returns {@code context} unchanged when no overlay is declared, or
     * when {@code context} is already a {@link ContextThemeWrapper} using that overlay.
     */
    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray overlayAttributes = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        final int overlayId = overlayAttributes.getResourceId(0, 0);
        overlayAttributes.recycle();

        final boolean instanceOfContextWrapper = context instanceof ContextThemeWrapper;
        final boolean alreadyApplied = instanceOfContextWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == overlayId;

        // A zero id means no overlay is declared. Returning early when the wrapper already uses
        // this overlay keeps repeated calls from stacking identical wrappers.
        if (overlayId == 0 || alreadyApplied) return context;

        final ContextThemeWrapper themedContext = new ContextThemeWrapper(context, overlayId);
        // This reads from the unwrapped context with no default style, so only the view's own
        // attributes or its style supply the theme.
        final TypedArray themeAttributes = context.obtainStyledAttributes(attrs, themeAttrs);
        final int themeId = themeAttributes.getResourceId(0, 0),
                themeOverlayId = themeAttributes.getResourceId(1, 0);
        themeAttributes.recycle();

        // The first attribute wins; the second is only a fallback.
        final int realThemeId = themeId != 0 ? themeId : themeOverlayId;
        if (realThemeId != 0) {
            // Force is true, so the view's theme overrides any values the overlay already set.
            themedContext.getTheme().applyStyle(realThemeId, true);
        }

        return themedContext;
    }
}
