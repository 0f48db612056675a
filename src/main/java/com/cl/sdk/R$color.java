package com.cl.sdk;

/**
 * A holder of static constants only; the private constructor prevents instances.
 */
public final class R$color {
    public static final int colorPrimary = 2131034179;
    
    private R$color() {
    }
}
