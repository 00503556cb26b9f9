package io.github.fenvalia.sdk;

public final class R {
    private R() {
    }
}
