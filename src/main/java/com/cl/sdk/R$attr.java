package com.cl.sdk;

/**
 * These four IDs are repeated verbatim in R$styleable.RoundImageView, so both classes must be
 * regenerated together.
 */
public final class R$attr {
    public static final int bottomLeftRadius = 2130903106;
    public static final int bottomRightRadius = 2130903108;
    public static final int topLeftRadius = 2130903634;
    public static final int topRightRadius = 2130903635;
    
    private R$attr() {
    }
}
