package dalmerel.LC1;

import dalmerel.ToolExternal;

/**
 * External-contact tool of LC1: register 0x0D (RINCONF, RINCONF2), as ToolExternal on OC1.
 */
public class ToolExternalLC1 extends ToolExternal {
}
