// Stand-in for the crash collector's parsed log: o the log file, p its path, q its JSON body.
package com.bumptech.glide.manager;

public final class q_2 {
    public Object o;
    public Object p;
    public Object q;
}
