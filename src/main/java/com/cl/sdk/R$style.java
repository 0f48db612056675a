package com.cl.sdk;

public final class R$style {
    /**
     * If applied with setTheme, that call must come before any view is inflated or the theme has
     * no effect on those views.
     */
    public static final int Theme_CLGame = 2131689826;
    
    private R$style() {
    }
}
