package i18n;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/** Every key the sources read from i18n/UPSMechanic is in the bundle. */
public class BundleKeysTest {

    @Test
    public void bundleHoldsEveryKeyTheCodeReads() throws Exception {
        List<String> keys = new ArrayList<String>();
        Pattern literal = Pattern.compile("getString\\(\\s*\"([^\"]+)\"(?:\\+\"([^\"]+)\")?\\s*\\)");
        Pattern status = Pattern.compile("getString\\(\"(rig_?2?)\"\\+internazionalize\\([^,]+,[^,]+,\"(\\d+)\"\\)\\)");
        List<Path> files;
        try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
            files = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path p : files) {
            String src = new String(Files.readAllBytes(p), "UTF-8");
            if (!src.contains("i18n/UPSMechanic"))
                continue;
            for (Matcher m = literal.matcher(src); m.find(); )
                keys.add(m.group(1) + (m.group(2) == null ? "" : m.group(2)));
            // ToolStatus: prefix + n + "0" (flag set) or "1" (flag clear)
            for (Matcher m = status.matcher(src); m.find(); ) {
                keys.add(m.group(1) + m.group(2) + "0");
                keys.add(m.group(1) + m.group(2) + "1");
            }
        }
        for (int i = 0; i < 16; i++)
            keys.add("powersl" + i);
        assertTrue(keys.contains("choosem_port") && keys.contains("rig_2101"));

        ResourceBundle bundle = ResourceBundle.getBundle("i18n/UPSMechanic");
        List<String> missing = new ArrayList<String>();
        for (String k : keys) {
            if (!bundle.containsKey(k))
                missing.add(k);
        }
        assertTrue("missing keys: " + missing, missing.isEmpty());
    }
}
