package dalmerel.LC3;

import dalmerel.LC2.ToolExternalLC2;

/** The LC3 and LC5 external tool: the code tells it from LC2's by its name only. */
public class ToolExternalLC3 extends ToolExternalLC2 {
}
