// Stand-in for com.google.ar.core.Config (ARCore is not served here): the configuration of a
// Session, built for the session it configures.
package com.google.ar.core;

public class Config {
    private final Session session;

    public Config(Session session) {
        this.session = session;
    }
}
