package com.galberio.nsio;

/**
 * Receives the link and alarm state reported by the protocol. Level reports repeat on every
 * status poll; the no-op defaults let a receiver take only what it shows.
 */
public interface CommStatus {

    default void commResumed() {}

    /** No reply came within the time allowed. */
    default void commLost() {}

    default void onBattery() {}

    default void onLine() {}

    default void batteryDepleted() {}

    default void batteryNormal() {}

    default void bypass() {}

    default void inverter() {}

    default void upsOverload() {}

    /**
     * Like the other level pairs, this may arrive on every status poll, so a receiver must accept
     * repeats.
     */
    default void upsNorload() {}
}
