package dalmerel;

import static dalmerel.AppRunner.idle;

import org.junit.After;

import upsstandin.StandIn;

/** A test of the program connected, as its users connect it, to the UPS stand-in. */
abstract class UpsTest {

    DalmeRelApp app;
    StandIn ups;

    /** Connects to a new stand-in of the family (env as StandIn takes it), closing the one before. */
    void connect(String family, String... env) throws Exception {
        if (ups != null) {
            close();
        }
        app = AppRunner.app();
        ups = new StandIn(family, "0", env);
        app.connect(ups.port).get();
        idle();
    }

    @After
    public void close() throws Exception {
        app.disconnect();
        ups.close();
        // Nulled so a later connect does not close it a second time.
        ups = null;
    }
}
