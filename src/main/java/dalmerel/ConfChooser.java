package dalmerel;

import com.galberio.data.VirtualVUps;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the model configuration from the identification reply and answers what depends on the
 * model family of a firmware version.
 */
public class ConfChooser {

    /** Family codes that use the configuration of another family. */
    private static final Map<String, String> ALIASES = new HashMap<>();
    /** The family found for each firmware version identified so far. */
    private static final Map<String, String> FAMILIES = new HashMap<>();

    static {
        // Aliases are resolved after the model code is extracted, so an alias never maps through a
        // second alias.
        ALIASES.put("MO3", "OD1");
        ALIASES.put("MO6", "TM2");
        ALIASES.put("TM4", "TM3");
        ALIASES.put("MM4", "TM3");
    }

    /**
     * The family of an identified UPS: LC1 for firmware SWM027, else the three-letter code at
     * characters 1-3 of the model, with its alias resolved.
     */
    public static String family(VirtualVUps vu) {
        // UPSMODEL must have at least 4 characters, or substring throws.
        String family = vu.UPSSWVERSION.startsWith("SWM027") ? "LC1" : vu.UPSMODEL.substring(1, 4);
        family = ALIASES.getOrDefault(family, family);
        // Recorded by firmware version, so hasStoricoSPH and hasOutputTT2 return false for a
        // version never passed to family.
        FAMILIES.put(vu.UPSSWVERSION, family);
        return family;
    }

    /**
     * The configuration of an identified UPS. Throws ClassNotFoundException for a family this
     * program does not know.
     */
    public static ConfUPS choose(VirtualVUps vu) throws Exception {
        String family = family(vu);
        // LC1 and TT2 classes live in a subpackage named after the family; the rest are in
        // dalmerel. For example, TM4 becomes dalmerel.ConfTM3.
        String pkg = family.equals("LC1") || family.equals("TT2") ? "dalmerel." + family + "." : "dalmerel.";
        // The class needs a no-argument constructor.
        return (ConfUPS) Class.forName(pkg + "Conf" + family).getDeclaredConstructor().newInstance();
    }

    /** True when the firmware keeps the SPH history layout. */
    public static boolean hasStoricoSPH(String upsSwVersion) {
        return "SPH".equals(FAMILIES.get(upsSwVersion));
    }

    /** True when the firmware offers the TT2 output voltages (200, 208, 220-240 V). */
    public static boolean hasOutputTT2(String upsSwVersion) {
        return "TT2".equals(FAMILIES.get(upsSwVersion));
    }

    /**
     * Lists one line per fault lock set in the debug status reply: bytes 12-19 are 8 nibble
     * characters, 32 flags, most significant first.
     */
    public static void handleFaultLock(VirtualVUps vu, byte[] resp) {
        // A reply under 20 bytes throws here; the locks already added stay listed.
        try {
            for (int i = 0; i < 32; i++) {
                // i / 4 picks the character, and 3 - i % 4 picks the bit inside it. For example,
                // '8' at byte 12 sets only Fault lock 1.
                if ((((resp[12 + i / 4] - '0') >> (3 - i % 4)) & 1) == 1) {
                    vu.FAULTLOCK.addElement("Fault lock " + (i + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
