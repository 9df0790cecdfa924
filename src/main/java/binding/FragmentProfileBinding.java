/*
 * Mutable holder for the profile page's views. Each view is typed as a plain View, so callers cast
 * where they need a subtype, as DeviceInfoTask does with updateButton.
 */
package binding;

import android.view.View;

/**
 * The profile page's views, as ProfileFragment binds them.
 */
public final class FragmentProfileBinding {
    public final int kind;
    public View root;
    public View updateButton;
    public View logoutButton;
    public View realNameButton;
    public View loginButton;
    public View withdrawButton;
    public View avatarImage;
    public View adContainer;
    public View nameText;
    public View idText;
    public View checkedCountText;
    public View itemCountText;

    public FragmentProfileBinding(int kind) {
        this.kind = kind;
    }
}
