/*
 * Plain container of UPS settings, with public fields and no logic. The tool interfaces'
 * save(Data) and load(Data) methods exchange settings through it. A field not set by any save
 * keeps its Java default: 0, false or null. Because it is Serializable with no declared
 * serialVersionUID, adding, removing or retyping a field changes the computed stream version, and
 * instances written before the change can fail to deserialize. The byte fields RINCONF, ROUTCONF
 * and RINCONF2 hold raw byte values, so values above 127 read back as negative ints when widened.
 */
package dalmerel;

import java.io.Serializable;

public class Data implements Serializable {

    public int outvolt;
    public int outfreq;
    public int vbatautoon;
    public boolean autorestart;
    public boolean autopoweroff;
    public boolean autobatterytest;
    public int alicantro;
    public boolean buzzernormal;
    public int sensibility;
    public int powerShare;
    public int ritPowerShare;
    public int tempobl;
    public int tempoaut;
    public boolean enableautleft;
    public int maxbyp;
    public int minbyp;
    public String tel1;
    public String tel2;
    public String tel3;
    public String tel4;
    public String tel5;
    public String tel6;
    public String tel7;
    public boolean c1;
    public boolean c2;
    public boolean c3;
    public boolean c4;
    public boolean c5;
    public boolean c6;
    public boolean c7;
    public boolean c8;
    public boolean c9;
    public boolean c10;
    public boolean c11;
    public boolean c12;
    public boolean c13;
    public boolean c14;
    public boolean c15;
    public boolean c16;
    public boolean c17;
    public boolean c18;
    public boolean c19;
    public boolean c20;
    public boolean c21;
    public int cc1;
    public int cc2;
    public int cc3;
    public int cc4;
    public int cc5;
    public int cc6;
    public int cc7;
    public int mineco;
    public int maxeco;
    public int tollByp;
    public int tollAgg;
    public int sogliaCarico;
    public int waitAutorestart;
    public int autoBattest;
    public int brightness;
    public byte RINCONF;
    public byte ROUTCONF;
    public int modenum;
    public int ritstdbyoff;
    public byte RINCONF2;
    public boolean logic;
}
