/*
 * Stand-in for the UPS device: answers, on one end of a socat pseudo-terminal pair, the frames that
 * com.galberio.nsio.GPSER builds, from a small state (a word memory, a clock, fixed readings).
 * Started by stubs/ups-standin.sh.
 */
package upsstandin;

import com.galberio.nsio.Integrity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the UPS device. Arguments: the pty path to serve, the family code (OC1, TM2, SPH,
 * TT2, LC1, ...), optionally the error-control mode ('0' checksum, '1' CRC; default '0') and the
 * firmware version (default SWM020-01-20, SWM027-01-20 for LC1). Logs one line per request.
 */
public class UpsStandIn {

    private static final int STX = 2;
    private static final int ETX = 3;
    private static final char NAK = 0x15;

    private final String family;
    private final char mode;
    private final String firmware;
    private final OutputStream out;
    /** Debug-status bytes 1-5 (bits 0-6, 10 hex digits) and the 32 fault-lock bits (8 hex digits). */
    private final String[] alarms = System.getenv().getOrDefault("UPS_ALARMS", "0006000400,00000000").split(",");
    /**
     * The identification code GI gives: cells 16-23 as last written in characters (Teleservice's
     * test number), not as LC2, LC3 and LC5 write cell 16 as a number (their contacts).
     */
    private String code = "SIM-0001        ";
    /** Word memory read by GM and written by SM. */
    private final int[] mem = new int[0x1000];
    /** Device clock minus PC clock, in ms; set by ST. */
    private long clockOffset;
    private final SimpleDateFormat clock = new SimpleDateFormat("ddMMyyHHmmss");

    UpsStandIn(String family, char mode, String firmware, OutputStream out) {
        this.family = family;
        this.mode = mode;
        this.firmware = (firmware + "            ").substring(0, 12);
        this.out = out;
        clock.setLenient(false);
        initMemory();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: UpsStandIn PTY FAMILY [MODE(0|1) [FIRMWARE]]");
            System.exit(2);
        }
        char mode = args.length > 2 ? args[2].charAt(0) : '0';
        String fw = args.length > 3 ? args[3] : args[1].equals("LC1") ? "SWM027-01-20" : "SWM020-01-20";
        try (InputStream in = new BufferedInputStream(new FileInputStream(args[0]));
             OutputStream out = new FileOutputStream(args[0])) {
            System.out.println("UPS stand-in " + args[1] + " " + fw + " mode " + mode + " on " + args[0]);
            new UpsStandIn(args[1], mode, fw, out).serve(in);
        }
    }

    private static int word(int hi, int lo) {
        return (hi & 0xFF) << 8 | lo & 0xFF;
    }

    /** Values that give the program something to show; history has three records, SPH two in its layout. */
    private void initMemory() {
        putText(0x10, code);
        for (int a = 0x50; a <= 0x74; a++) {
            mem[a] = 0x2020;
        }
        // cell 7: the nominal output voltage GN gives, written by the TT2 mode and OC1/LC1 output tools
        int[][] values = {{0x04, 7}, {0x06, word(0, 30)}, {0x07, 230}, {0x08, word(0x02, 0x40)}, {0x09, word(0, 50)},
            {0x0A, 184}, {0x0B, 264}, {0x1C, word(0x02, 0x40)}, {0x1E, word(0, 30)}, {0x23, word(8, 0)}, {0x27, 1350},
            {0x29, 0xFFFF}, {0x2A, 184}, {0x2B, 264}, {0x2D, 200}, {0x2E, 250}, {0x2F, word(1, 10)},
            {0x30, word(90, 10)}, {0x31, 168}, {0x32, word(1, 2)}, {0x0D, word(4, 8)}, {0x40, 2}, {0x41, 1},
            {0x48, 1234}, {0x4A, 12}, {0x4C, 1200}, {0x75, word(3, 30)}, {0x7A, word(20, 5)}};
        for (int[] v : values) {
            mem[v[0]] = v[1];
        }
        if (family.equals("SPH")) {
            // two events of three cells (code A12 at 4660 min, F03 at 65546 min), one cell per
            // record from pointer 256 (cell 0x80); contact bytes in 52-55
            int[] cells = {0x0A12, 0x3412, 0, 0x0C03, 0x0A00, 1};
            System.arraycopy(cells, 0, mem, 0x80, cells.length);
            mem[0x3B] = 256;
            mem[0x3C] = 256 + 2 * cells.length;
            mem[0x34] = word(1, 2);
            mem[0x35] = 3;
            mem[0x36] = word(4, 5);
            mem[0x37] = word(6, 7);
        } else if (family.equals("TT2")) {
            // battery charger 1 and 2, second battery capacity; records of four words: flag,
            // code, year, month, day, hour, minute, second
            mem[0x36] = 12;
            mem[0x37] = 24;
            mem[0x38] = 40;
            int[][] records = {{1, 5, 26, 12, 1, 8, 30, 0}, {0, 5, 26, 12, 1, 8, 35, 10}, {1, 130, 26, 12, 2, 17, 5, 42}};
            for (int i = 0; i < records.length; i++) {
                for (int k = 0; k < 4; k++) {
                    mem[0x80 + 4 * i + k] = word(records[i][2 * k], records[i][2 * k + 1]);
                }
            }
            mem[0x3B] = 0x80;
            mem[0x3C] = 0x80 + 4 * records.length;
        } else {
            int[][] events = {{1, 1000}, {2, 2000}, {130, 70000}};
            for (int i = 0; i < events.length; i++) {
                mem[0x80 + 2 * i] = events[i][1] & 0xFFFF;
                mem[0x81 + 2 * i] = word(events[i][0], events[i][1] >> 16);
            }
            mem[0x3B] = 0x80;
            mem[0x3C] = 0x80 + 2 * events.length;
        }
        if (firmware.startsWith("SWM027")) {
            for (int a = 0x40; a <= 0x7B; a++) {
                mem[a] = word(0x48, 0x40);
            }
        }
    }

    /** Reads requests: frames from STX to ETX, and the modem's AT lines outside frames. */
    void serve(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        StringBuilder line = new StringBuilder();
        boolean inFrame = false;
        for (int c; (c = in.read()) >= 0; ) {
            if (c == STX) {
                inFrame = true;
                frame.reset();
                line.setLength(0);
            }
            if (inFrame) {
                frame.write(c);
                if (c == ETX) {
                    inFrame = false;
                    answer(frame.toByteArray());
                }
            } else if (c == '\r') {
                modem(line.toString().trim());
                line.setLength(0);
            } else if (c != '\n') {
                line.append((char) c);
                if (line.toString().endsWith("+++")) {
                    modem("+++");
                    line.setLength(0);
                }
            }
        }
    }

    /** AT commands get OK, a dial gets CONNECT; the escape +++ gets OK. */
    private void modem(String cmd) throws IOException {
        String up = cmd.toUpperCase();
        if (up.startsWith("AT") || up.equals("+++")) {
            System.out.println(cmd);
            send((up.startsWith("ATD") ? "CONNECT 1200\r\n" : "OK\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private void answer(byte[] r) throws IOException {
        int n = r.length;
        String cmd = n >= 12 ? "" + (char) r[3] + (char) r[4] : "?";
        // The GI request always carries the checksum, whatever the mode.
        boolean ok = n >= 12 && (cmd.equals("GI") || (mode == '1'
                ? Integrity.checkcrc_ccitt(r, n) : Integrity.checkcheckSum(r, n)));
        if (!ok) {
            System.out.println(cmd + " bad frame or integrity, NAK 3");
            send(frame(NAK, '3', ""));
            return;
        }
        StringBuilder p = new StringBuilder();
        String log = cmd;
        byte[] reply;
        switch (cmd) {
            case "GI":
                p.append(code).append(("U" + family + "1100635" + "                ").substring(0, 16));
                // I/O configuration 1, type 3, no boost or buck, error control, no power share,
                // 1 battery bench of 3 batteries, parallel as UPS_PARALLEL (default 0, not), unused
                p.append(firmware).append("1300").append(mode).append("013");
                p.append(System.getenv().getOrDefault("UPS_PARALLEL", "0")).append("000");
                reply = frame('G', 'I', p.toString());
                break;
            case "GN":
                // VA, W (UPS_WATT, default 700), battery V, battery Ah (cell 4), output V (cell 7),
                // output frequency (0.1 Hz)
                int watt = Integer.parseInt(System.getenv().getOrDefault("UPS_WATT", "700"));
                reply = frame('G', 'N', hex(p, 1000, 5, watt, 5, 36, 3, mem[4], 3, mem[7] & 0xFF, 3, 500, 3).toString());
                break;
            case "GT":
                if ("0".equals(System.getenv("UPS_CLOCK"))) {
                    log = "GT not supported, NAK 2";
                    reply = frame(NAK, '2', "");
                } else {
                    reply = frame('G', 'T', clock.format(new Date(System.currentTimeMillis() + clockOffset)));
                }
                break;
            case "GM": {
                int count = nib(r, 7, 1);
                int a = nib(r, 8, 3);
                for (int k = 0; k < count; k++) {
                    hex(p, mem[(a + k) & 0xFFF], 4);
                }
                log = String.format("GM 0x%02x x%d", a, count);
                reply = frame('G', 'M', p.toString());
                break;
            }
            case "SM":
                String written = setMemory(r);
                log = written != null ? written : "SM refused (data length), NAK 1";
                reply = written != null ? frame('S', 'M', "") : frame(NAK, '1', "");
                break;
            case "ST":
                try {
                    String t = new String(r, 7, 12, StandardCharsets.ISO_8859_1);
                    clockOffset = clock.parse(t).getTime() - System.currentTimeMillis();
                    log = "ST " + t;
                    reply = frame('S', 'T', "");
                } catch (ParseException e) {
                    log = "ST refused (bad date), NAK 1";
                    reply = frame(NAK, '1', "");
                }
                break;
            case "CS":
                log = "CS " + nib(r, 7, 4);
                reply = frame('C', 'S', "");
                break;
            case "CR":
                log = "CR " + nib(r, 7, 4) + " " + nib(r, 11, 4);
                reply = frame('C', 'R', "");
                break;
            case "TB":
                log = "TB " + nib(r, 7, 3);
                reply = frame('T', 'B', "");
                break;
            case "TP":
            case "TG":
                reply = frame(cmd.charAt(0), cmd.charAt(1), "");
                break;
            case "RS":
                reply = frame('R', 'S', status());
                break;
            case "DS":
                reply = frame('D', 'S', debugStatus());
                break;
            case "RE":
            case "RK":
                if (family.equals("TT2")) {
                    reply = frame('R', cmd.charAt(1), cmd.equals("RE") ? extended() : kode());
                } else {
                    log = cmd + " not supported, NAK 2"; // only TT2 answers RE and RK
                    reply = frame(NAK, '2', "");
                }
                break;
            default:
                log = cmd + " not supported, NAK 2";
                reply = frame(NAK, '2', "");
        }
        System.out.println(log);
        send(reply);
    }

    /** Writes the SM data, nibble words (4 per word) or raw characters (2 per word); null if neither. */
    private String setMemory(byte[] r) {
        int count = nib(r, 7, 1);
        int a = nib(r, 8, 3);
        int len = r.length - 16;
        StringBuilder log = new StringBuilder(String.format("SM 0x%02x=", a));
        if (len == 4 * count) {
            for (int k = 0; k < count; k++) {
                mem[(a + k) & 0xFFF] = nib(r, 11 + 4 * k, 4);
                log.append(String.format(k == 0 ? "%d" : ",%d", mem[(a + k) & 0xFFF]));
            }
        } else if (len == 2 * count) {
            for (int k = 0; k < count; k++) {
                mem[(a + k) & 0xFFF] = word(r[11 + 2 * k], r[12 + 2 * k]);
            }
            log.append('"').append(new String(r, 11, len, StandardCharsets.ISO_8859_1)).append('"');
            if (a >= 0x10 && a < 0x18) {
                code = text(0x10, 8);
            }
        } else {
            return null;
        }
        return log.toString();
    }

    /** RS payload for IOCONFIGURATION '1': output powered, battery charged, line normal. */
    private String status() {
        // flags '0' + bits: output powered, -, battery charged, -, -; then input Hz and V, output Hz
        // (as set in cell 9) and V, load %, bypass Hz and V, battery 0.1 V, charge %, autonomy min,
        // temperature
        return hex(new StringBuilder("80200"), 500, 3, 230, 3, (mem[9] & 0xFF) * 10, 3, 230, 3, 25, 2, 500, 3, 230, 3,
                408, 4, 100, 2, 35, 3, 27, 2).toString();
    }

    /**
     * DS payload: raw flag bytes from UPS_ALARMS with bit 7 set (default: line present, inverter and
     * PFC on), then the fault-lock bits as nibble characters.
     */
    private String debugStatus() {
        StringBuilder p = new StringBuilder();
        for (int i = 0; i < 10; i += 2) {
            p.append((char) (0x80 | Integer.parseInt(alarms[0].substring(i, i + 2), 16)));
        }
        hex(p, (int) Long.parseLong(alarms[1], 16), 8);
        // Vbat+, Vbat-, bus+ doubled, bus- doubled and mirrored about 511
        hex(p, 204, 3, 204, 3, 2 * 380, 3, 2 * (511 - 380), 3).append("00");
        boolean tt2 = family.equals("TT2");
        if (tt2) {
            hex(p, 400, 3, 400, 3); // charger V+ and V-; currents at the end
        } else {
            hex(p, 3, 2, 25, 2, 20, 2); // load A, VA %, W %; Vin2 and Vin3 at the end
        }
        p.append("0000000000000000000");
        return hex(p, tt2 ? 2 : 230, 3, tt2 ? 2 : 230, 3).toString();
    }

    /** RE payload (TT2): output currents, watts and VA of the three phases. */
    private String extended() {
        StringBuilder p = new StringBuilder("0000000000000000");
        return hex(p, 30, 4, 30, 4, 30, 4, 600, 5, 600, 5, 600, 5, 700, 5, 700, 5, 700, 5).toString();
    }

    /** RK payload (TT2): peak currents and temperatures. */
    private String kode() {
        StringBuilder p = new StringBuilder("0000000000000000000000000000000000");
        return hex(p, 60, 4, 60, 4, 60, 4, 30, 2, 31, 2, 32, 2, 33, 2, 0, 2, 35, 2).toString();
    }

    /** A reply frame: STX, two blanks, the two letters, the payload length, payload, integrity, ETX. */
    private byte[] frame(char c1, char c2, String payload) {
        int l = payload.length();
        byte[] b = new byte[l + 12];
        b[0] = STX;
        b[1] = ' ';
        b[2] = ' ';
        b[3] = (byte) c1;
        b[4] = (byte) c2;
        b[5] = (byte) ('0' + (l >> 4));
        b[6] = (byte) ('0' + (l & 15));
        for (int i = 0; i < l; i++) {
            b[7 + i] = (byte) payload.charAt(i);
        }
        b[b.length - 1] = ETX;
        if (mode == '1') {
            Integrity.crc_ccitt(b);
        } else {
            Integrity.checkSum(b);
        }
        return b;
    }

    private void send(byte[] b) throws IOException {
        out.write(b);
        out.flush();
    }

    /** Appends each value, length pair as length nibble characters ('0' + n), most significant first. */
    private static StringBuilder hex(StringBuilder p, int... pairs) {
        for (int j = 0; j < pairs.length; j += 2) {
            for (int i = pairs[j + 1] - 1; i >= 0; i--) {
                p.append((char) ('0' + ((pairs[j] >> (4 * i)) & 15)));
            }
        }
        return p;
    }

    /** The value of len nibble characters from off; each character gives its low 4 bits. */
    private static int nib(byte[] b, int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = v * 16 + (b[off + i] & 15);
        }
        return v;
    }

    /** The characters of words memory words from a, two per word, high byte first. */
    private String text(int a, int words) {
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < words; k++) {
            s.append((char) (mem[a + k] >> 8 & 0xFF)).append((char) (mem[a + k] & 0xFF));
        }
        return s.toString();
    }

    private void putText(int a, String t) {
        for (int k = 0; k < t.length() / 2; k++) {
            mem[a + k] = word(t.charAt(2 * k), t.charAt(2 * k + 1));
        }
    }
}
