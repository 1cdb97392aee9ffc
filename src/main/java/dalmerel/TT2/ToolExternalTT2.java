package dalmerel.TT2;

import dalmerel.ToolExternal;

/** The TT2 external-contact tool: register 50 (0x32), as ToolExternal. */
public class ToolExternalTT2 extends ToolExternal {
}
