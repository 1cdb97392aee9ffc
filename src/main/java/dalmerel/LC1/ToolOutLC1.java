package dalmerel.LC1;

import dalmerel.ToolOutLite;

/**
 * Output tool of LC1: the same registers (7 and 9) as on OC1.
 */
public class ToolOutLC1 extends ToolOutLite {

    /**
     * isModem and mini are passed to ToolOutLite unchanged.
     */
    public ToolOutLC1(boolean isModem, boolean mini) {
        super(isModem, mini);
    }
}
