/*
 * Talks to a UPS over a framed serial protocol. Builder methods return request frames, and accept
 * finds a reply frame in the input stream, checks it and passes it to decode, which writes
 * readings and settings into the shared VirtualVUps. Each frame runs from an STX byte (0x02) to an
 * ETX byte (0x03) and carries two command letters at offsets 3 and 4. integrity seals each frame
 * with a CRC or a checksum, as chosen by vu.ERRORCONTRL, and the identification reply sets that
 * choice, so getIdentification must be sent and answered first. Memory replies are decoded by
 * reading the address back from the matching request, and some long counters and strings are built
 * up across consecutive memory reads.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import dalmerel.ConfChooser;

public class GPSER extends Protocol {

    /**
     * Firmware-variant flags that choose between reply layouts in decode. This class only reads
     * isSPH and isTT2. decode sets isLC1 to true when the identified software version has the
     * matching prefix, and nothing here sets it back to false.
     */
    public boolean isSPH = false;
    public boolean isTT2 = false;
    public boolean isLC1 = false;

    /**
     * Shared state that every decoded reply writes into. Its ERRORCONTRL picks how frames are
     * sealed and checked, and its UPSSWVERSION picks the event-record layout.
     */
    protected VirtualVUps vu;

    /**
     * Holds a string that arrives over several memory reads. One address starts it, the following
     * addresses append to it, and the last one stores it in vu. Those reads must therefore be
     * decoded in ascending order, with no other string read in between.
     */
    private String temp;
    /**
     * Event-log record bounds taken from memory addresses 0x3B and 0x3C, with only the low 12 bits
     * of each kept.
     */
    public int recfirst;
    public int reclast;

    // 
    //Identifier:  gpser
    //Data Bits:  8
    //Stop Bits:  1
    //Parity No
    //
    public GPSER(String port, int baud, PrintStream log, VirtualVUps v, int dscr) throws SerialException {
        // This constructor makes no explicit super call, so the superclass's no-argument
        // constructor runs and the serial link is built here, with this object passed to Serial.
        vu = v;
        serial = new Serial(port, baud, 8, 1, 0, true, this, log, 20, 50, true);
        serial.setParams(20, 50, System.out, true);
    }

    /**
     * Passes md and log to the superclass constructor and keeps only the shared state.
     */
    public GPSER(ModemData md, PrintStream log, VirtualVUps v) {
        super(md, log);
        vu = v;
    }
    /**
     * Receive buffer that accept reuses for every frame. It is never cleared, so bytes past the
     * current ETX may be left over from earlier, longer replies.
     */
    byte[] bresp = new byte[200];

    @Override
    public int accept(byte[] resp, BufferedInputStream in) {
        int i = 0;

        try {
            try {
                // The first call sets a mark. Each later call rewinds to that mark, so a frame
                // split across several arrivals is scanned again from its start once more bytes
                // are available. A failed reset is ignored.
                if (marked) {
                    in.reset();
                } else {
                    marked = true;
                }
            } catch (Exception ee) {
            }
            // The 500-byte limit bounds how far the scan can read and still be rewound by reset.
            in.mark(500);
            if (in.available() == 0) {
                // Nothing is buffered yet. The mark stays set, so the next call scans again from
                // this point.
                return 1;
            }
            boolean stx = false;
            boolean etx = false;
            int etxaddr = 0;
            int stxaddr = 0;

            // look for STX (0x02), then for the matching ETX (0x03)
            do {
                if (!stx) {
                    if (in.read() == 2) {
                        stx = true;
                        // i counts the bytes read from the mark and is incremented after each
                        // test, so stxaddr is the STX's own offset and the ETX search starts at
                        // stxaddr + 1.
                        stxaddr = i;
                    }
                    i++;
                } else {
                    do {
                        if (in.read() == 3) {
                            etx = true;
                            etxaddr = i;
                            break;
                        }
                        // Each byte read before the ETX advances the index, so etxaddr is the
                        // stream offset of the ETX.
                        i++;
                    } while (in.available() != 0);
                    // The scan stops once the ETX search has used up the available bytes. Without
                    // an ETX the method returns 1, and the mark that was kept lets the next call
                    // start over from the same point.
                    break;
                }
            } while (in.available() != 0);
            if (etx) {
                // Rewinds to the mark and skips the bytes before the STX, so the frame lands at
                // bresp[0]. Clearing marked makes the next call set a fresh mark just after this
                // frame.
                in.reset();
                marked = false;
                in.skip(stxaddr);
                // The length is etxaddr - stxaddr + 1, so this copies STX through ETX. For
                // example, with STX at offset 0 and the ETX as the 5th byte read afterwards,
                // etxaddr is 5 and 6 bytes are copied.
                in.read(bresp, 0, etxaddr - stxaddr + 1);
                // Any complete frame counts as resumed communication, even one that then fails the
                // integrity check.
                commStatus.commResumed();
                // A failed check returns 2 without decoding, so vu keeps its earlier values.
                if (checkIntegrity(bresp, etxaddr - stxaddr + 1)) {
                    return decode(resp, bresp);
                }

                return 2;
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;

        }
    }

    /**
     * A value of '?' accepts any frame unchecked, '1' uses the CRC check, and any other value uses
     * the checksum, always over the length bytes from STX to ETX.
     */
    private boolean checkIntegrity(byte b[], int length) {
        if (vu.ERRORCONTRL == '?') {
            return true;
        } else if (vu.ERRORCONTRL == '1') {
            return Integrity.checkcrc_ccitt(b, length);
        } else {
            return Integrity.checkcheckSum(b, length);
        }
    }

    /**
     * Seals an outgoing frame. Unlike checkIntegrity, a value of '?' falls through to the checksum
     * branch here.
     */
    private void integrity(byte b[]) {
        if (vu.ERRORCONTRL == '1') {
            Integrity.crc_ccitt(b);
        } else {
            Integrity.checkSum(b);
        }
    }

    /**
     * req is the request that was sent and resp is the reply, with its STX at index 0; data fields
     * start at offset 7, after the seven header bytes. Returns 2 for a rejection or for an unknown
     * D or R subcode. Returns 0 otherwise, including for unknown top-level letters and unknown G
     * subcodes.
     */
    private int decode(byte[] req, byte[] resp) {
        String s = "", risp = new String(resp);
        System.out.println("RISP: " + risp);
        // A byte of 0x15 at offset 3 marks a rejection, which the else branch at the end of this
        // method handles.
        if (resp[3] != (byte) 0x15) {
            switch (resp[3]) {
                case 'C':
                    s += "Comando accettato!";

                    return 0;

                case 'D':
                    switch (resp[4]) {


                        case 'S':

                            // Emptied on every debug-status reply, before
                            // ConfChooser.handleFaultLock receives vu and the raw reply.
                            vu.FAULTLOCK.removeAllElements();

                            vu.DSTATUS1 = resp[7];
                            vu.DSTATUS2 = resp[8];
                            vu.DSTATUS3 = resp[9];
                            vu.DSTATUS4 = resp[10];
                            vu.DSTATUS5 = resp[11];

                            // Each flag is a single bit of a raw status byte. For example,
                            // DSTATUS2 = 0x06 sets both LINEPRESENT and INVERTERON.
                            vu.LINEPRESENT = (vu.DSTATUS2 & 2) == 2;
                            vu.BOOSTPFC_ON = (vu.DSTATUS4 & 4) == 4;
                            vu.INVERTERON = (vu.DSTATUS2 & 4) == 4;



                            ConfChooser.handleFaultLock(vu, resp);

                            vu.VBATPLUS = decodeBinary(resp, 20, 3);
                            vu.VBATMINUS = decodeBinary(resp, 23, 3);

                            vu.VBUSPLUS = decodeBinary(resp, 26, 3) / 2;
                            // The value is halved with integer division and then mirrored around
                            // 511: a field of 400 gives 511 - 200 = 311.
                            vu.VBUSMINUS = 511 - (decodeBinary(resp, 29, 3) / 2);

                            // On TT2 firmware the fields at offsets 34 and 59 hold different
                            // readings, so the same bytes fill different vu fields.
                            if (isTT2) {
                                vu.VCBPLUS = decodeBinary(resp, 34, 3);
                                vu.VCBMINUS = decodeBinary(resp, 37, 3);

                                vu.ICBPLUS = decodeBinary(resp, 59, 3);
                                vu.ICBMINUS = decodeBinary(resp, 62, 3);

                            } else {
                                vu.OUTPUTLOADA = decodeBinary(resp, 34, 2);

                                vu.OUTPUTLOADVAPERC = decodeBinary(resp, 36, 2);
                                vu.OUTPUTLOADWPERC = decodeBinary(resp, 38, 2);

                                vu.INPUTVOLTAGE2 = (decodeBinary(resp, 59, 3));
                                vu.INPUTVOLTAGE3 = (decodeBinary(resp, 62, 3));
                            }

                            return 0;
                    }
                    return 2;

                case 'G':


                    switch (resp[4]) {

                        case 'I':
                            //identification

                            s += "test number:" + risp.substring(7, 23) + "\n";
                            s += "Ups model:" + risp.substring(23, 39) + "\n";
                            s += "SW version:" + risp.substring(39, 51) + "\n";

                            vu.TESTNUMBER = risp.substring(7, 23);
                            vu.UPSMODEL = risp.substring(23, 39);
                            vu.UPSSWVERSION = risp.substring(39, 51);
                            // This is the only place isLC1 is set. The LC1 threshold decoding in
                            // the memory branch depends on this reply having been decoded first.
                            if (vu.UPSSWVERSION.startsWith("SWM027")) {
                                isLC1 = true;
                            }

                            // Single-character settings follow at offsets 51 to 59. The
                            // ERRORCONTRL read here decides how every later frame is sealed and
                            // checked.
                            vu.IOCONFIGURATION = risp.charAt(51);
                            vu.UPSTYPE = risp.charAt(52);
                            vu.BOOSTCONF = risp.charAt(53);
                            vu.BUCKCONF = risp.charAt(54);
                            vu.ERRORCONTRL = risp.charAt(55);
                            vu.POWERSS = risp.charAt(56);
                            vu.BATTERYBENCHES = risp.charAt(57);
                            // Subtracting 48 turns an ASCII digit into its value, so '4' gives 4.
                            vu.BATTERYNUMBER = risp.charAt(58) - 48;
                            vu.PARALLEL = risp.charAt(59);
                            return 0;

                        case 'N':
                            //nominal

                            vu.NOMINALPOWERVA = decodeBinary(resp, 7, 5);
                            vu.NOMINALPOWERW = (decodeBinary(resp, 12, 5));
                            vu.NOMINALBATTVOLT = decodeBinary(resp, 17, 3);
                            // When the count is still 0, it is derived from the nominal battery
                            // voltage by integer division: both 48 and 50 give 4. The
                            // identification must be decoded before this reply, or a count of 0
                            // here may be replaced later.
                            if (vu.BATTERYNUMBER == 0) {
                                vu.BATTERYNUMBER = vu.NOMINALBATTVOLT / 12;
                            }

                            vu.NOMINALBATTCAP = decodeBinary(resp, 20, 3);
                            vu.NOMINALOUTVOLT = decodeBinary(resp, 23, 3);
                            vu.NOMINALOUTFREQ = decodeBinary(resp, 26, 3);

                            return 0;

                        case 'T':
                            s = risp.substring(7, 19);
                            GregorianCalendar c = new GregorianCalendar();
                            // The time arrives as ddMMyyHHmmss at offsets 7-18. On a parse failure
                            // the reply counts as an error and the stored time is left as it was.
                            SimpleDateFormat df = new SimpleDateFormat("ddMMyyHHmmss");
                            try {
                                c.setTime(df.parse(s));
                            } catch (ParseException ex) {
                                Logger.getLogger(GPSER.class.getName()).log(Level.SEVERE, null, ex);
                                return 2;
                            }

                            vu.clock = c;
                            return 0;

                        case 'M':
// On LC1 firmware, addresses above 60 hold threshold and comeback pairs. The address comes from
// the request frame, where addressMap put it at offset 8, after the one-character word count at
// offset 7.
if (isLC1 && decodeBinary(req, 8, 3) > 60) {
    // After subtracting 64, address % 20 picks a table: 0-3 for the 200 set, 4-7 for 208, 8-11 for
    // 220, 12-15 for 230 and 16-19 for 240. The block of twenty the address falls in picks a base
    // index of 0, 4 or 8.
    int address = decodeBinary(req, 8, 3) - 64;
    
    if ((address % 20) < 4) {
        int dex = 0;
        if (address > 19) dex = 4;
        if (address > 39) dex = 8;
        // k runs backwards within the group of four: position 3 gives 0 and position 0 gives 3.
        // For k of 2 or 3 the threshold comes from offset 9 and the comeback from offset 7;
        // otherwise the two offsets swap. Example: request address 86 gives 22, so the base is 4,
        // 22 % 20 = 2, k = 1, and threshold200[5] is read from offset 7.
        int k = Math.abs((address % 20) - 3);
        if (k > 1)
        {
        vu.threshold200[dex+k] = readLC1Val(resp, 9);
        vu.comeback200[dex+k] = readLC1Val(resp, 7);
        } else {
        vu.threshold200[dex+k] = readLC1Val(resp, 7);
        vu.comeback200[dex+k] = readLC1Val(resp, 9);   
        }
        
    } else if ((address % 20) < 8) {
        int dex = 0;
        if (address > 19) dex = 4;
        if (address > 39) dex = 8;
        // Same layout as the group above, but for positions 4 to 7 and the 208 tables.
        int k = Math.abs((address % 20) - 7);
        if (k > 1)
        {
        vu.threshold208[dex+k] = readLC1Val(resp, 9);
        vu.comeback208[dex+k] = readLC1Val(resp, 7);
        } else {
        vu.threshold208[dex+k] = readLC1Val(resp, 7);
        vu.comeback208[dex+k] = readLC1Val(resp, 9);  
        }
    } else if ((address % 20) < 12) {
        int dex = 0;
        if (address > 19) dex = 4;
        if (address > 39) dex = 8;
        // Positions 8 to 11, stored into the 220 tables.
        int k = Math.abs((address % 20) -11);
        if (k > 1)
        {
        vu.threshold220[dex+k] = readLC1Val(resp, 9);
        vu.comeback220[dex+k] = readLC1Val(resp, 7);
        } else
        {
        vu.threshold220[dex+k] = readLC1Val(resp, 7);
        vu.comeback220[dex+k] = readLC1Val(resp, 9);   
        }
    } else if ((address % 20) < 16) {
        int dex = 0;
        if (address > 19) dex = 4;
        if (address > 39) dex = 8;
        // Positions 12 to 15, stored into the 230 tables.
        int k = Math.abs((address % 20) -15);
        if (k > 1)
        {
        vu.threshold230[dex+k] = readLC1Val(resp, 9);
        vu.comeback230[dex+k] = readLC1Val(resp, 7);
        } else
        {
        vu.threshold230[dex+k] = readLC1Val(resp, 7);
        vu.comeback230[dex+k] = readLC1Val(resp, 9);   
        }
    } else if ((address % 20) < 24) {
        int dex = 0;
        if (address > 19) dex = 4;
        if (address > 39) dex = 8;
        // Positions 16 to 19 land here. k = |pos - 19| gives 3 down to 0, with the same offset
        // swap as in the other groups.
        int k = Math.abs((address % 20) -19);
        if (k > 1)
        {
        vu.threshold240[dex+k] = readLC1Val(resp, 9);
        vu.comeback240[dex+k] = readLC1Val(resp, 7);
        } else
        {
        vu.threshold240[dex+k] = readLC1Val(resp, 7);
        vu.comeback240[dex+k] = readLC1Val(resp, 9);   
        }
    } 
} else {

// Covers other firmware and LC1 addresses of 60 and below. The address read back from the request
// tells which settings the reply carries.
switch (decodeBinary(req, 8, 3)) {
                                case 0x6:
                                    vu.CONFIG3 = (byte) decodeBinary(resp, 7, 2);
                                    vu.TEMPOBL = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x7:
                                    vu.CONFIG4 = (byte) decodeBinary(resp, 7, 2);
                                    break;
                                case 0x8:
                                    // The two-character fields arrive as config 2 first, then
                                    // config 1. Bits 0x40, 0x80 and 0x10 of config 1 become the
                                    // three boolean flags.
                                    byte config2oc1 = (byte) decodeBinary(resp, 7, 2);
                                    byte config1oc1 = (byte) decodeBinary(resp, 9, 2);
                                    vu.CONFIGAUTOREST = ((config1oc1 & 0x40) == 0x40);
                                    vu.CONFIG1 = config1oc1;
                                    vu.CONFIG2 = config2oc1;
                                    vu.CONFIGAUTOPWROF = ((config1oc1 & 0x80) == 0x80);
                                    vu.CONFIGLOGIC = ((config1oc1 & 0x10) == 0x10);
                                    break;
                                case 0x9:
                                    vu.MEMDIN = (byte) decodeBinary(resp, 7, 2);
                                    vu.OUTPUTFREQUENCY = decodeBinary(resp, 9, 2);
                                    break;
                                case 0x0A:
                                    vu.SOGLIAMINBYPASS = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x0B:
                                    vu.SOGLIAMAXBYPASS = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x0D:
                                    vu.RINCONF = (byte) decodeBinary(resp, 7, 2);
                                    vu.RINCONF2 = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x0E:
                                    vu.RINCONF3 = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x0F:
                                    vu.ROUTCONF = (byte) decodeBinary(resp, 7, 2);
                                    vu.ROUTCONF2 = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x10:
                                    vu.ROUTCONF3 = (byte) decodeBinary(resp, 7, 2);
                                    vu.ROUTCONF4 = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x1C:
                                    // SPH replies carry only config 2 and config 1. Other firmware
                                    // also sends config 4 and config 3 in the same read, at
                                    // offsets 11 and 13.
                                    if (isSPH) {
                                        byte config2 = (byte) decodeBinary(resp, 7, 2);
                                        byte config1 = (byte) decodeBinary(resp, 9, 2);
                                        vu.CONFIG1 = config1;
                                        vu.CONFIG2 = config2;
                                        // config 2
                                        vu.CONFIGSENSINT = (config2 & 0xC0) >> 6; // 0,1,2,3
                                        // Uses the same mask as the non-SPH branch but compares
                                        // with 0x04 instead of 0x02.
                                        vu.CONFIGBUZZERRID = (config2 & 0x06) == 0x04; // 0,1
                                        vu.CONFIGBATTESTAU = (config2 & 0x01) == 0x01; // 0,1
                                        // config 1
                                        vu.CONFIGPWRSHR = (config1 & 0x0F);
                                        vu.CONFIGAUTOREST = ((config1 & 0x40) == 0x40);
                                        vu.CONFIGAUTOPWROF = ((config1 & 0x80) == 0x80); // mask 0,1
                                    } else {
                                        byte config2 = (byte) decodeBinary(resp, 7, 2);
                                        byte config1 = (byte) decodeBinary(resp, 9, 2);
                                        byte config4 = (byte) decodeBinary(resp, 11, 2);
                                        byte config3 = (byte) decodeBinary(resp, 13, 2);
                                        vu.CONFIG1 = config1;
                                        vu.CONFIG2 = config2;
                                        vu.CONFIG3 = config3;
                                        vu.CONFIG4 = config4;
                                        // config 2
                                        vu.CONFIGSENSINT = (config2 & 0xC0) >> 6; // 0,1,2,3
                                        vu.CONFIGBUZZERRID = (config2 & 0x06) == 0x02; // 0,1
                                        vu.CONFIGBATTESTAU = (config2 & 0x01) == 0x01; // 0,1
                                        // config 1
                                        vu.CONFIGPWRSHR = (config1 & 0x0F);
                                        vu.CONFIGAUTOREST = ((config1 & 0x40) == 0x40);
                                        vu.CONFIGAUTOPWROF = ((config1 & 0x80) == 0x80); // mask 0,1
                                        // Bits 2-5 of config 4 map the values 0, 1, 2, 6 and 8 to
                                        // bypass settings 0 to 4. Any other value leaves
                                        // CONFIGBYPASS unchanged. Example: config4 = 0x18 gives
                                        // (0x18 & 0x3c) >> 2 = 6, so CONFIGBYPASS becomes 3.
                                        switch ((config4 & 0x3c) >> 2) {
                                            case 0x0:
                                                vu.CONFIGBYPASS = 0;
                                                break;
                                            case 0x01:
                                                vu.CONFIGBYPASS = 1;
                                                break;
                                            case 0x02:
                                                vu.CONFIGBYPASS = 2;
                                                break;
                                            case 0x06:
                                                vu.CONFIGBYPASS = 3;
                                                break;
                                            case 0x08:
                                                vu.CONFIGBYPASS = 4;
                                                break;
                                        }
                                    }
                                    break;
                                case 0x1D:
                                    byte config4 = (byte) decodeBinary(resp, 7, 2);
                                    byte config3 = (byte) decodeBinary(resp, 9, 2);
                                    vu.CONFIG3 = config3;
                                    vu.CONFIG4 = config4;
                                    // Same bypass mapping as in the non-SPH 0x1C case.
                                    switch ((config4 & 0x3c) >> 2) {
                                        case 0x0:
                                            vu.CONFIGBYPASS = 0;
                                            break;
                                        case 0x01:
                                            vu.CONFIGBYPASS = 1;
                                            break;
                                        case 0x02:
                                            vu.CONFIGBYPASS = 2;
                                            break;
                                        case 0x06:
                                            vu.CONFIGBYPASS = 3;
                                            break;
                                        case 0x08:
                                            vu.CONFIGBYPASS = 4;
                                            break;
                                    }
                                    break;
                                case 0x1E:
                                    // One four-character field packs two bytes: the low byte goes
                                    // to TEMPOBL and the high byte to MEMDIN. So 0x0A3C gives
                                    // TEMPOBL 0x3C and MEMDIN 0x0A.
                                    vu.TEMPOBL = decodeBinary(resp, 7, 4) & 0xFF;
                                    vu.MEMDIN = (byte) ((decodeBinary(resp, 7, 4) >> 8));

                                    break;
                                case 0x23:
                                    // Same low-byte and high-byte split as address 0x1E.
                                    vu.OFFSETBILFINE = decodeBinary(resp, 7, 4) & 0xFF;
                                    vu.COEFFLUMINOSITA = (byte) ((decodeBinary(resp, 7, 4) >> 8));
                                    break;
                                case 0x27:
                                    // The value is held in hundredths: 1150 becomes 11.5.
                                    vu.VBATAUTOON = (decodeBinary(resp, 7, 4) / 100f);
                                    break;
                                case 0x29:
                                    vu.TEMPOAUTONRID = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x2A:
                                    vu.SOGLIAMINBYPASS = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x2B:
                                    vu.SOGLIAMAXBYPASS = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x2C:
                                    vu.RITSTDBYOFF = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x2D:
                                    vu.SOGLIAMINECO = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x2E:
                                    vu.SOGLIAMAXECO = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x2F:
                                    // The field at offset 9 goes to the tolerance and the field at
                                    // offset 7 to PLL speed, the reverse of their order in the
                                    // reply.
                                    vu.TOLLFREQAGGANCIO = (decodeBinary(resp, 9, 2));
                                    vu.PLLSPEED = (decodeBinary(resp, 7, 2));
                                    break;
                                case 0x30:
                                    // Same low-byte and high-byte split as address 0x1E.
                                    vu.ATTRIACCRITORNORETE = decodeBinary(resp, 7, 4) & 0xFF;
                                    vu.SOGLIACARICO = (byte) ((decodeBinary(resp, 7, 4) >> 8));

                                    break;
                                case 0x31:
                                    vu.INTERVTESTBATTERIA = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x32:
                                    vu.RINCONF = (byte) decodeBinary(resp, 7, 2);
                                    vu.ROUTCONF = (byte) decodeBinary(resp, 9, 2);
                                    break;
                                case 0x33:

                                    vu.POWERSHAREDELAY = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x34:
                                    // For addresses 0x34 to 0x37, the same address holds different
                                    // settings on SPH and on other firmware.
                                    if (isSPH) {
                                        vu.RINCONF = (byte) decodeBinary(resp, 7, 2);
                                        vu.RINCONF2 = (byte) decodeBinary(resp, 9, 2);
                                    } else {
                                        vu.CONFIG5 = (byte) decodeBinary(resp, 7, 2);
                                        vu.WALKIN = (decodeBinary(resp, 9, 2));
                                    }
                                    break;
                                case 0x35:
                                    if (isSPH) {
                                        vu.RINCONF3 = (byte) decodeBinary(resp, 9, 2);

                                    } else {
                                        vu.FUT = (byte) decodeBinary(resp, 7, 2);
                                        vu.CONFIG6 = (byte) decodeBinary(resp, 9, 2);
                                    }
                                    break;
                                case 0x36:
                                    if (isSPH) {
                                        vu.ROUTCONF = (byte) decodeBinary(resp, 7, 2);
                                        vu.ROUTCONF2 = (byte) decodeBinary(resp, 9, 2);
                                    } else {
                                        vu.BATCHARGER = (decodeBinary(resp, 7, 4));
                                    }
                                    break;
                                case 0x37:
                                    if (isSPH) {
                                        vu.ROUTCONF3 = (byte) decodeBinary(resp, 7, 2);
                                        vu.ROUTCONF4 = (byte) decodeBinary(resp, 9, 2);
                                    } else {
                                        vu.BATCHARGER2 = (decodeBinary(resp, 7, 4));
                                    }
                                    break;
                                case 0x38:
                                    vu.NOMINALBATTCAP2 = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x3B:
                                    // Only the low 12 bits are kept. Non-SPH replies carry both
                                    // bounds in one read; on SPH, reclast needs its own read at
                                    // 0x3C.
                                    recfirst = (decodeBinary(resp, 7, 4) & 0xFFF);
                                    if (!isSPH) {
                                        reclast = (decodeBinary(resp, 11, 4) & 0xFFF);
                                    }
                                    break;
                                case 0x3C:
                                    reclast = (decodeBinary(resp, 7, 4) & 0xFFF);
                                    break;
                                case 0x40:
                                    // Same pairing as 0x3B: non-SPH replies give two counters in
                                    // one read, while SPH gives one and the second comes from the
                                    // next address.
                                    vu.HYSTNUMBAT = (decodeBinary(resp, 7, 4));
                                    if (!isSPH) {
                                        vu.HYSTNUMBYP = (decodeBinary(resp, 11, 4));
                                    }
                                    break;
                                case 0x41:
                                    vu.HYSTNUMBYP = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x42:
                                    vu.HYSTNUMSHC = (decodeBinary(resp, 7, 4));
                                    if (!isSPH) {
                                        vu.HYSTNUMOVRL = (decodeBinary(resp, 11, 4));
                                    }
                                    break;
                                case 0x43:
                                    vu.HYSTNUMOVRL = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x44:
                                    vu.HYSTNUMOTH = (decodeBinary(resp, 7, 4));
                                    if (!isSPH) {
                                        vu.HYSTNUMOVRT = (decodeBinary(resp, 11, 4));
                                    }
                                    break;
                                case 0x45:
                                    vu.HYSTNUMOVRT = (decodeBinary(resp, 7, 4));
                                    break;
                                case 0x48:
                                    // SPH firmware gives a four-character value; other firmware
                                    // gives a 24-bit one through decodeTripleBinary.
                                    if (isSPH) {
                                        vu.HYSTORFUNZ = (decodeBinary(resp, 7, 4));
                                    } else {
                                        vu.HYSTORFUNZ = (decodeTripleBinary(resp, 7));
                                    }
                                    break;
                                case 0x49:
                                    // high byte of the counter
                                    int highByte = decodeBinary(resp, 7, 2);
                                    // The high byte is added on top of what 0x48 stored, so 0x48
                                    // must be decoded first and 0x49 only once after it. Example:
                                    // 0x48 stores 0x1234 and 0x49 reads 0x02, giving 2 * 65536 +
                                    // 4660 = 135732.
                                    highByte = highByte & 0xFF;
                                    vu.HYSTORFUNZ = highByte * 65536 + vu.HYSTORFUNZ;
                                    break;
                                case 0x4A:
                                    if (isSPH) {
                                        vu.HYSTORBAT = (decodeBinary(resp, 7, 4));
                                    } else {
                                        vu.HYSTORBAT = (decodeTripleBinary(resp, 7));
                                    }

                                    break;
                                case 0x4B:
                                    // highByte was declared in the 0x49 case. All switch cases
                                    // share one scope, so here it is only reassigned, and the step
                                    // is applied over the value stored by 0x4A.
                                    highByte = decodeBinary(resp, 7, 2);
                                    highByte = highByte & 0xFF;
                                    vu.HYSTORBAT = highByte * 65536 + vu.HYSTORBAT;
                                    break;
                                case 0x4C:
                                    if (isSPH) {
                                        vu.HYSTOROL = (decodeBinary(resp, 7, 4));
                                    } else {
                                        vu.HYSTOROL = (decodeTripleBinary(resp, 7));
                                    }

                                    break;
                                case 0x4D:
                                    // Same high-byte step, applied over the value stored by 0x4C.
                                    highByte = decodeBinary(resp, 7, 2);
                                    highByte = highByte & 0xFF;
                                    vu.HYSTOROL = highByte * 65536 + vu.HYSTOROL;
                                    break;
                                case 0x50:
                                    // Starts a phone string built from consecutive reads: 0x52 to
                                    // 0x56 append to it, and 0x58 appends its final part and
                                    // stores TELEFON1. decodeASCII gets 2 for the full reads and 1
                                    // for the final one.
                                    temp = (decodeASCII(resp, 2));
                                    break;
                                case 0x52:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x54:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x56:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x58:
                                    temp += (decodeASCII(resp, 1));
                                    vu.TELEFON1 = (temp);
                                    break;
                                case 0x59:
                                    // Same scheme for TELEFON2, over addresses 0x59 to 0x61.
                                    temp = (decodeASCII(resp, 2));
                                    break;
                                case 0x5B:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x5d:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x5f:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x61:
                                    temp += (decodeASCII(resp, 1));
                                    vu.TELEFON2 = (temp);
                                    break;
                                case 0x62:
                                    // Same scheme for TELEFON3, over addresses 0x62 to 0x6A.
                                    temp = (decodeASCII(resp, 2));
                                    break;
                                case 0x64:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x66:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x68:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x6A:
                                    temp += (decodeASCII(resp, 1));
                                    vu.TELEFON3 = (temp);
                                    break;
                                case 0x6b:
                                    // Three reads, 0x6b to 0x71, build TELINITMODEM.
                                    temp = (decodeASCII(resp, 2));
                                    break;
                                case 0x6d:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x6f:
                                    temp += (decodeASCII(resp, 2));
                                    break;
                                case 0x71:
                                    temp += (decodeASCII(resp, 1));
                                    vu.TELINITMODEM = (temp);
                                    break;
                                case 0x72:
                                    // Two reads, 0x72 and 0x74, build TELCALLMODEM.
                                    temp = (decodeASCII(resp, 2));
                                    break;
                                case 0x74:
                                    temp += (decodeASCII(resp, 1));
                                    vu.TELCALLMODEM = (temp);
                                    break;
                                case 0x75:
                                    vu.TELNUMTENTRICH = (decodeBinary(resp, 7, 2));
                                    vu.TELTEMPATTRICH = (decodeBinary(resp, 9, 2));
                                    break;
                                case 0x76:
                                    vu.TELEVENTTEL1 = (decodeBinary(resp, 7, 2));
                                    vu.TELEVENTTEL2 = (decodeBinary(resp, 9, 2));
                                    vu.TELEVENTTEL3 = (decodeBinary(resp, 11, 2));
                                    vu.TELEVENTLOGIC = (decodeBinary(resp, 13, 2));
                                    break;
                                case 0x78:
                                    // The field at offset 7 goes to TELOLDMODEM2 and the field at
                                    // offset 9 to TELOLDMODEM.
                                    vu.TELOLDMODEM2 = (byte) (decodeBinary(resp, 7, 2));
                                    vu.TELOLDMODEM = (byte) (decodeBinary(resp, 9, 2));
                                    break;
                                case 0x79:
                                    vu.TELPIN = decodeBinary(resp, 7, 4);
                                    break;
                                case 0x7A:
                                    vu.APOTLOAD = decodeBinary(resp, 7, 2);
                                    vu.APOTDELAY = decodeBinary(resp, 9, 2);
                                    break;

                                default:
                                    // Any other address is treated as an event-log record.
                                    // SPH-history firmware gives one 16-bit value per record.
                                    // Other firmware gives a code at offset 11 and a 24-bit time
                                    // at offset 7, so two elements are added per record.
                                    // A TT2 record is read as four words, one byte each: flag,
                                    // code, year, month, day, hour, minute, second.
                                    if (isTT2 && decodeBinary(req, 7, 1) == 4) {
                                        for (int k = 0; k < 8; k++) {
                                            vu.EVENTSTT2.addElement(decodeBinary(resp, 7 + 2 * k, 2));
                                        }
                                    } else if (ConfChooser.hasStoricoSPH(vu.UPSSWVERSION)) {
                                        vu.EVENTS.addElement(decodeBinary(resp, 7, 4));
                                    } else {
                                        vu.EVENTS.addElement(decodeBinary(resp, 11, 2));
                                        vu.EVENTS.addElement(decodeTripleBinary(resp, 7));
                                    }

                                    break;
                            }
} // addresses
                            return 0;
                    }
                    return 0;

                case 'R':
                    switch (resp[4]) {
                        case 'E':
                            // Three values per quantity in a row: four-character currents from
                            // offset 23, then five-character watts and volt-amperes.
                            vu.IOUT1 = decodeBinary(resp, 23, 4);
                            vu.IOUT2 = decodeBinary(resp, 27, 4);
                            vu.IOUT3 = decodeBinary(resp, 31, 4);
                            vu.OUTW1 = decodeBinary(resp, 35, 5);
                            vu.OUTW2 = decodeBinary(resp, 40, 5);
                            vu.OUTW3 = decodeBinary(resp, 45, 5);
                            vu.OUTVA1 = decodeBinary(resp, 50, 5);
                            vu.OUTVA2 = decodeBinary(resp, 55, 5);
                            vu.OUTVA3 = decodeBinary(resp, 60, 5);
                            return 0;

                        case 'K':
                            vu.IOUTPK1 = decodeBinary(resp, 41, 4);
                            vu.IOUTPK2 = decodeBinary(resp, 45, 4);
                            vu.IOUTPK3 = decodeBinary(resp, 49, 4);
                            vu.TEMP1 = decodeBinary(resp, 53, 2);
                            vu.TEMP2 = decodeBinary(resp, 55, 2);
                            vu.TEMP3 = decodeBinary(resp, 57, 2);
                            vu.TEMP4 = decodeBinary(resp, 59, 2);
                            vu.TEMP6 = decodeBinary(resp, 63, 2);
                            return 0;

                        case 'S':
                            // status flags, one nibble per byte
                            byte b = resp[7];
                            vu.OUTPUTPOWERED = (b & 8) == 8;
                            vu.UPSLOCK = (b & 4) == 4;
                            vu.BATTERYWORK = (b & 2) == 2;
                            // The matching commStatus call is made on every status reply,
                            // whichever way the bit is set: on battery or on line from bit 2, then
                            // depleted or normal from bit 1.
                            if ((b & 2) == 2) {
                                commStatus.onBattery();
                            } else {
                                commStatus.onLine();
                            }
                            vu.BATTERYLOW = (b & 1) == 1;
                            if ((b & 1) == 1) {
                                commStatus.batteryDepleted();
                            } else {
                                commStatus.batteryNormal();
                            }

                            b = resp[8];
                            vu.ONBYPASS = (b & 8) == 8;
                            if ((b & 8) == 8) {
                                commStatus.bypass();
                            } else {
                                commStatus.inverter();
                            }
                            // OLLI holds the text "LI" when bit 4 of the second byte is set,
                            // otherwise "OL".
                            vu.OLLI = (b & 4) == 4 ? "LI" : "OL";
                            vu.BOOSTACT = (b & 2) == 2;
                            vu.BUCKACT = (b & 1) == 1;

                            b = resp[9];
                            vu.BYPASSBAD = (b & 8) == 8;
                            vu.BATTERYCHARGING = (b & 4) == 4;
                            vu.BATTERYCHARGED = (b & 2) == 2;
                            vu.REPLACEBATTERY = (b & 1) == 1;

                            b = resp[10];
                            vu.SHUTDOWNACTIVE = (b & 8) == 8;
                            vu.SHUTDOWNIMMIN = (b & 4) == 4;
                            vu.TESTINPROGRESS = (b & 2) == 2;
                            vu.BEEPERON = (b & 1) == 1;

                            b = resp[11];
                            vu.UPSFAILURE = (b & 8) == 8;
                            vu.ALARMOVERLOAD = (b & 4) == 4;
                            if ((b & 4) == 4) {
                                commStatus.upsOverload();
                            } else {
                                commStatus.upsNorload();
                            }
                            vu.ALARMTEMPERATUR = (b & 2) == 2;

                            vu.INPUTFREQUENCY = decodeBinary(resp, 12, 3);
                            vu.INPUTVOLTAGE = decodeBinary(resp, 15, 3);
                            vu.OUTPUTFREQUENCY = decodeBinary(resp, 18, 3);
                            vu.OUTPUTVOLTAGE = decodeBinary(resp, 21, 3);
                            vu.OUTPUTLOAD = decodeBinary(resp, 24, 2);
                            vu.BYPASSFREQUENCY = decodeBinary(resp, 26, 3);
                            vu.BYPASSVOLTAGE = decodeBinary(resp, 29, 3);
                            vu.BATTERYVOLTAGE = decodeBinary(resp, 32, 4);
                            vu.BATTERYESTCHARG = decodeBinary(resp, 36, 2);
                            vu.BATTERYESTTIME = decodeBinary(resp, 38, 3);
                            vu.SYSTEMTEMP = decodeBinary(resp, 41, 2);
                            // Readings for inputs 2 and 3 are read only when the identification's
                            // I/O configuration character is not '1'. Output and bypass values for
                            // phases 2 and 3 are read only when it is '4'. The identification must
                            // therefore be decoded before status replies.
                            if (vu.IOCONFIGURATION != '1') {
                                vu.INPUTVOLTAGE2 = decodeBinary(resp, 43, 3);
                                vu.INPUTVOLTAGE3 = decodeBinary(resp, 46, 3);
                                if (vu.IOCONFIGURATION == '4') {
                                    s += "Output voltage 2: " + decodeBinary(resp, 49, 3) + "\n";
                                    vu.OUTPUTVOLTAGE2 = decodeBinary(resp, 49, 3);
                                    s += "Output load 2: " + decodeBinary(resp, 52, 2) + "\n";
                                    vu.OUTPUTLOAD2 = decodeBinary(resp, 52, 2);
                                    s += "Bypass voltage 2: " + decodeBinary(resp, 54, 3) + "\n";
                                    vu.BYPASSVOLTAGE2 = decodeBinary(resp, 54, 3);
                                    s += "Output voltage 3: " + decodeBinary(resp, 57, 3) + "\n";
                                    vu.OUTPUTVOLTAGE3 = decodeBinary(resp, 57, 3);
                                    s += "Output load 3: " + decodeBinary(resp, 60, 2) + "\n";
                                    vu.OUTPUTLOAD3 = decodeBinary(resp, 60, 2);
                                    s += "Bypass voltage 3: " + decodeBinary(resp, 62, 3) + "\n";
                                    vu.BYPASSVOLTAGE3 = decodeBinary(resp, 62, 3);
                                }
                            }
                            return 0;
                    }
                    return 2;
            }
            return 0;
        } else {
            // the UPS rejected the command
            if ((char) resp[4] <= '2') {
                if ((req[3] == 'G') && (req[4] == 'T')) {
                    vu.clock = null;
                } else {
                    messager.message("Communication error:\r\nThe UPS responded with \"command not supported\" after " + (char) req[3] + "" + (char) req[4] + " command was sent.");
                }
            } else if ((char) resp[4] <= '4') {
            }

            return 2;
        }
    }

    public byte[] getIdentification() {
        // Sets ERRORCONTRL to '?' before sealing, so this frame is sent with a checksum and its
        // reply passes checkIntegrity unchecked. The reply then sets the real mode. Calling this
        // again later puts the mode back to '?' until a new identification reply arrives.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 71, (byte) 73, (byte) 48, 48, 0, 0, 0, 0, 3};
        vu.ERRORCONTRL = '?';
        integrity(b);
        return b;
    }

    public byte[] getNominal() {
        // Fixed 12-byte request with no payload. Byte 6 is '0' plus the payload length, so 48 here
        // means none; four zero bytes and the ETX follow, and integrity runs over the whole frame.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 71, (byte) 78, (byte) 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] getTime() {
        // Has no payload. decode stores the reply's time in vu.clock, or sets vu.clock to null if
        // the command is rejected as unsupported.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 71, (byte) 84, (byte) 48, 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] getMemory(int address, int number) {
        // The frame is 16 bytes: seven header bytes, the four addressMap bytes at offsets 7-10,
        // four zero bytes and the ETX. Byte 6 becomes '0' + 4 = 52. decode reads offsets 7 and
        // 8-10 of this same frame to learn the count and the address, so this frame must be the
        // one given to accept.
        byte[] begin = addressMap(address, number);
        byte[] b = new byte[begin.length + 12];
        System.arraycopy(begin, 0, b, 7, begin.length);
        b[0] = 2;
        b[1] = (byte) ' ';
        b[2] = (byte) 33;
        b[3] = (byte) 71;
        b[4] = (byte) 77;
        b[5] = (byte) 48;
        b[6] = (byte) (48 + begin.length);
        b[b.length - 1] = 3;
        integrity(b);
        return b;
    }

    public byte[] writeNum(int address, int num) {
        byte[] b = new byte[4];
        // Each of the four characters is '0' plus one nibble, most significant first, so nibble
        // values above 9 give characters past '9'. For example, 300 = 0x12C becomes '0', '1', '2',
        // '<'. The write covers one memory word.
        b[0] = (byte) (48 + num / 0x1000);
        b[1] = (byte) (48 + (num & 0xf00) / 0x100);
        b[2] = (byte) (48 + (num & 0xf0) / 0x10);
        b[3] = (byte) (48 + (num & 0xf));
        return setMemory(address, 1, b);
    }

    public byte[][] writeString(int address, String t) {
        // Strings longer than 10 characters are split across two writes: 10 characters at
        // address, then the rest at address+5. The number argument is half the length, because
        // each memory word holds two characters.
        byte[] bytes = t.getBytes();
        byte[][] b;
        // Example: 14 characters give a 5-word write of the first 10 characters, then a 14/2 - 5 =
        // 2-word write of the last 4 at address + 5.
        if (bytes.length > 10) {
            byte[] s1 = t.substring(0, 10).getBytes();
            byte[] s2 = t.substring(10).getBytes();

            b = new byte[2][];
            b[0] = setMemory(address, 5, s1);
            b[1] = setMemory(address + 5, (bytes.length / 2 - 5), s2);
        } else {
            b = new byte[1][];
            b[0] = setMemory(address, bytes.length / 2, bytes);
        }
        return b;
    }
    // date must be ASCII

    public byte[] setTime(String date) {
        // Byte 6 is 60, which is '0' plus 12, for the 12 date bytes copied to offsets 7-18. A date
        // shorter than 12 bytes makes arraycopy throw, and bytes past the twelfth are dropped.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 83, (byte) 84, (byte) 48, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3};
        System.arraycopy(date.getBytes(), 0, b, 7, 12);
        integrity(b);
        return b;
    }

    private byte[] setMemory(int address, int number, byte[] data) {
        // Same layout as getMemory with the data inserted after the address block, so the frame is
        // data.length + 16 bytes. Byte 6 counts the address and the data together: writeNum gives
        // '0' + 4 + 4 = 56.
        byte[] begin = addressMap(address, number);
        byte[] b = new byte[begin.length + data.length + 12];
        System.arraycopy(begin, 0, b, 7, begin.length);
        System.arraycopy(data, 0, b, 7 + begin.length, data.length);
        b[0] = 2;
        b[1] = (byte) ' ';
        b[2] = (byte) 33;
        b[3] = (byte) 83;
        b[4] = (byte) 77;
        b[5] = (byte) 48;
        b[6] = (byte) (48 + begin.length + data.length);
        b[b.length - 1] = 3;
        integrity(b);
        return b;
    }

    public byte[] testBattery(int sec) {
        // Byte 6 is 51, which is '0' plus the three payload characters.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 84, (byte) 66, (byte) 48, (byte) 51, 0, 0, 0, 0, 0, 0, 0, 3};
        // The three characters are the nibbles of sec, most significant first.
        b[7] = (byte) (48 + ((sec / 256) & 15));
        b[8] = (byte) (48 + ((sec / 16) & 15));
        b[9] = (byte) (48 + (sec & 15));
        integrity(b);
        return b;
    }

    public byte[] testPanel() {
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 84, (byte) 80, (byte) 48, (byte) 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] testGeneral() {
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 84, (byte) 71, (byte) 48, (byte) 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] commandShutdown(int sec) {
        // Byte 6 is 52, which is '0' plus the four nibble characters. Bits of sec above 0xFFFF are
        // lost to the masking.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 67, (byte) 83, (byte) 48, (byte) 52, 0, 0, 0, 0, 0, 0, 0, 0, 3};
        // The four nibbles of sec, most significant first.
        b[7] = (byte) (48 + ((sec / 0x1000) & 15));
        b[8] = (byte) (48 + ((sec / 256) & 15));
        b[9] = (byte) (48 + ((sec / 16) & 15));
        b[10] = (byte) (48 + (sec & 15));
        integrity(b);
        return b;
    }

    public byte[] commandRestore(int secShutdown, int minRestore) {
        // Eight payload characters, hence 56 in byte 6: the four nibbles of secShutdown at offsets
        // 7-10, then those of minRestore at offsets 11-14, each most significant first.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 67, (byte) 82, (byte) 48, (byte) 56, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3};
        b[7] = (byte) (48 + ((secShutdown / 0x1000) & 15));
        b[8] = (byte) (48 + ((secShutdown / 256) & 15));
        b[9] = (byte) (48 + ((secShutdown / 16) & 15));
        b[10] = (byte) (48 + (secShutdown & 15));
        b[11] = (byte) (48 + ((minRestore / 0x1000) & 15));
        b[12] = (byte) (48 + ((minRestore / 256) & 15));
        b[13] = (byte) (48 + ((minRestore / 16) & 15));
        b[14] = (byte) (48 + (minRestore & 15));
        integrity(b);
        return b;
    }


    public byte[] requestStatus() {
        // The reply is decoded by the R/S case, which also reports battery, bypass and overload
        // states to commStatus.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 82, (byte) 83, (byte) 48, (byte) 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] requestExtended() {
        // The reply is decoded by the R/E case, which fills the three-phase currents and powers.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 82, (byte) 69, (byte) 48, (byte) 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] requestKode() {
        // The reply is decoded by the R/K case, which fills the peak currents and temperatures.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 82, (byte) 75, (byte) 48, (byte) 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    public byte[] debugStatus() {
        // The reply is decoded by the D/S case, which empties and refills the fault list.
        byte[] b = {2, (byte) ' ', (byte) 33, (byte) 68, (byte) 83, (byte) 48, (byte) 48, 0, 0, 0, 0, 3};
        integrity(b);
        return b;
    }

    private byte[] addressMap(int address, int number) {
        // Four characters: the low nibble of the word count, so 16 becomes '0', then '0' plus
        // address/256 and '0' plus each of the address's two lower nibbles. Example: address 0x3B
        // with count 2 gives '2', '0', '3', ';'.
        byte[] b = new byte[4];
        b[0] = (byte) (48 + (number & 15));
        b[1] = (byte) (48 + address / 256);
        b[2] = (byte) (48 + (address / 16 & 15));
        b[3] = (byte) (48 + (address & 15));
        return b;
    }
    
    private int readLC1Val(byte[] resp, int offset) {
        // Adds 0x80 to the two-character field, so a field of 0x10 yields 0x90.
        return (decodeBinary(resp, offset, 2)  + 0x80);
    }

    private byte hval(int val) {
        // '0' plus every bit of val above the low byte, with no masking.
        return (byte) (48 + (val >> 8));
    }

    private byte lval(int val) {
        // '0' plus the low byte of val, cast to a byte.
        return (byte) (48 + (val & 0xFF));
    }
}
