package dalmerel;

/**
 * External-contact tool of OD1 and SER: register 0x32, as ToolExternal. Nothing in the code says
 * what a parallel unit changes here, so parallel changes nothing.
 */
public class ToolExternalOD1 extends ToolExternal {

    /**
     * parallel is unused. The implicit super() builds the whole form.
     */
    public ToolExternalOD1(boolean parallel) {
    }
}
