package com.sellano.hud.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_config = 2131820547;

        private xml() {
        }
    }
}
