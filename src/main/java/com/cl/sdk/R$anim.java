package com.cl.sdk;

/**
 * Compile-time constant: callers inline this value, so code built against an older R keeps the old
 * number until it is recompiled.
 */
public final class R$anim {
    public static final int cl_rotate_anim = 2130772005;
    
    private R$anim() {
    }
}
