package com.cl.sdk;

public final class R$xml {
    /**
     * Only the ID lives here; the XML itself is compiled separately and resolved through this
     * number at runtime.
     */
    public static final int network_security_config = 2131820551;
    
    private R$xml() {
    }
}
