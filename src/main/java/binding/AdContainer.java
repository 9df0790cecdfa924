package binding;

import android.view.View;

/**
 * The profile page's views, as ProfileFragment binds them.
 */
public final class AdContainer {
    public final int kind;
    public View root;
    public View button;
    public View button1;
    public View button2;
    public View button3;
    public View button4;
    public View imageView;
    public View adContainer;
    public View textView;
    public View textView1;
    public View textView2;
    public View textView3;

    public AdContainer(int kind) {
        this.kind = kind;
    }
}
