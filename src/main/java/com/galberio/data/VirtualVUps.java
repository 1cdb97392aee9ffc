package com.galberio.data;

import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * A plain holder of public, mutable fields with no behaviour or synchronisation of its own.
 * Callers fill and read them directly. The '?' and "???" defaults mark values that have not been
 * set yet, unlike the 0 and false defaults, which are indistinguishable from real readings.
 */
public class VirtualVUps {
    public boolean ALARMOVERLOAD = false;
    public boolean ALARMTEMPERATUR = false;
    public int AUTOCONSUMPTION = 0;
    /**
     * The char defaults of '?' act as an unset marker, so a reader can distinguish them from a
     * received character.
     */
    public char BATTERYBENCHES = '?'; //!< Quantità di batterie collegate
    public boolean BATTERYCHARGED = false;
    public boolean BATTERYCHARGING = false;
    public int BATTERYCURRENT = 0;//!< Corrente di batteria (Vbatt * 0.4A)
    public int BATTERYESTCHARG = 0;//!< Capacità residua %
    public int BATTERYESTTIME = 0;//!< Stima di autonomia restante in minuti
    public boolean BATTERYLOW = false;
    public int BATTERYNUMBER = 0;//!< Numero di batterie presenti
    public int BATTERYTEMPER = 0;//!< Temperatura delle batterie
    /**
     * Stored as float, unlike most readings, which are int.
     */
    public float BATTERYVOLTAGE = 0;//!< Tensione della batteria (LSB = 0,1V DC)
    public boolean BATTERYWORK = false;
    public boolean BEEPERON = false;
    public boolean BOOSTACT = false;
    public char BOOSTCONF = '?'; //!< Tensione selezionata per modalità boost [V ac]
    public boolean BUCKACT = false;
    public char BUCKCONF = '?'; //!< Tensione selezionata per modalità buck [V ac]
    public boolean BYPASSBAD = false;
    public float BYPASSFREQUENCY = 0;//!< Frequenza del bypass [Hz]
    public int BYPASSVOLTAGE = 0;
    public int BYPASSVOLTAGE2 = 0;
    public int BYPASSVOLTAGE3 = 0;
    public char ERRORCONTRL = '?'; //!< Ultimo errore di controllo inveratore con timbro orario
    public int INPUTCURRENT = 0;
    public float INPUTFREQUENCY = 0;
    public int INPUTVOLTAGE = 0;
    public int INPUTVOLTAGE2 = 0;
    public int INPUTVOLTAGE3 = 0;
    public char IOCONFIGURATION = '?'; //!< Configurazione lavoro ingressi-uscite
    public int INVERTERTEMP = 0;//!< Temperatura dell'inverter
    /**
     * Starts with the "Name: " prefix rather than empty, so an unset name is not an empty string.
     */
    public String NAME = "Name: "; //!< Ragione sociale assegnata all'UPS
    public int NOMINALBATTCAP = 0;
    public int NOMINALBATTCAP2 = 0;
    public int BATCHARGER = 0;
    public int BATCHARGER2 = 0;
    public int WALKIN = 0;
    public int PLLSPEED = 0;//!< Velocità del PLL
    public int NOMINALBATTVOLT = 0;
    public int NOMINALOUTFREQ = 0;//!< Frequenza nominale di uscita
    public int NOMINALOUTVOLT = 0;//!< Tensione nominale di uscita
    public int NOMINALPOWERVA = 0;//!< Potenza massima in VA dell'UPS
    public int NOMINALPOWERW = 0;//!< Potenza massima in W dell'UPS
    public String OLLI = "???";
    public boolean ONBYPASS = false;
    public int OUTPUTCURRENT = 0;
    public float OUTPUTFREQUENCY = 0;//!< Frequenza di uscita (LSB = 0,1Hz)
    public int OUTPUTLOAD = 0;
    public int OUTPUTLOAD2 = 0;
    public int OUTPUTLOAD3 = 0;
    public int OUTPUTPOWERW = 0;
    public boolean OUTPUTPOWERED = false;
    public int OUTPUTVOLTAGE = 0;
    public int OUTPUTVOLTAGE2 = 0;
    public int OUTPUTVOLTAGE3 = 0;
    public char POWERSS = '?'; //!< Stadio di potenza
    /**
     * Defaults to an empty string rather than "???", unlike the other identification strings, so
     * an emptiness check and a "???" check treat it differently.
     */
    public String PRTK = ""; //!< MODELLO UPS
    public int RECTIFIERTEMP = 0;//!< Temperatura del raddrizzatore
    public boolean REPLACEBATTERY = false;
    public boolean SHUTDOWNACTIVE = false;
    public int SHUTDOWNDELAY = 0;
    public boolean SHUTDOWNENABLED = false;
    public boolean SHUTDOWNIMMIN = false;
    public int SYSTEMTEMP = 0;//!< Temperatura di sistema
    public boolean TESTINPROGRESS = false;
    public String TESTNUMBER = "???"; //!< Numero dei test fatti in ordine cronologico
    public boolean UPSFAILURE = false;
    public boolean UPSLOCK = false;
    public String UPSMODEL = "???"; //!< Descrizione sintetica del modello di UPS
    public String UPSSWVERSION = "???"; //!< Versione del firmware
    public char UPSTYPE = '?'; //!< Tipo di UPS
    public float VBATAUTOON = 0;
    public boolean CONFIGBATTESTAU = false;
    public boolean CONFIGBUZZERRID = false;
    public int CONFIGSENSINT = 0;
    public int CONFIGPWRSHR = 0;
    public boolean CONFIGAUTOREST = false;
    public boolean CONFIGAUTOPWROF = false;
    public boolean CONFIGLOGIC = false;
    public int CONFIGBYPASS = 0;
    /**
     * The six CONFIG bytes are raw signed Java bytes. Values above 127 read back negative unless
     * masked with 0xFF.
     */
    public byte CONFIG1 = 0;
    public byte CONFIG2 = 0;
    public byte CONFIG3 = 0;
    public byte CONFIG4 = 0;
    public byte CONFIG5 = 0;
    public byte CONFIG6 = 0;
    public byte FUT = 0; //!< Settaggio std ups; comprende tipo entità paralleli
    public byte MEMDIN = 0; //!< Settaggio std ups
    public int TEMPOBL = 0; //!< Settaggio std ups
    public int TEMPOAUTONRID = 0; //!< Settaggio std ups
    public int SOGLIAMINBYPASS = 0; //!< Settaggio std ups
    public int SOGLIAMAXBYPASS = 0; //!< Settaggio std ups
    public int RITSTDBYOFF = 0; //!< settaggio std ups
    public String TELEFON1 = ""; //!< Numero di telefono
    public String TELEFON2 = ""; //!< Numero di telefono
    public String TELEFON3 = ""; //!< Numero di telefono
    public String TELINITMODEM = ""; //!< Comando di inizializzazione del modem
    public String TELCALLMODEM = ""; //!< Comando di chiamata a tasti
    public int TELTEMPATTRICH = 0; //!< Temp. attr. prima del rich.
    public int TELNUMTENTRICH = 0; //!< N° param. attr.
    public int TELEVENTTEL1 = 0; //!< Allarmi generali telefono1
    public int TELEVENTTEL2 = 0; //!< Allarmi generali telefono2
    public int TELEVENTTEL3 = 0; //!< Allarmi generali telefono3
    public int TELEVENTLOGIC = 0; //!< Allarmi logici telefono 1
    public int TELPIN = 0; //!< Pin NetMAN setup
    public byte TELOLDMODEM = 0; //!< Modem type
    public byte TELOLDMODEM2 = 0; //!< Modem siemens ?
    public int HYSTNUMBAT = 0; //!< Isteresi allarme conteggio batterie
    public int HYSTNUMBYP = 0; //!< Isteresi allarme conteggio bypass
    public int HYSTNUMSHC = 0; //!< Isteresi allarme shutdown attivo
    public int HYSTNUMOVRL = 0; //!< Isteresi allarme overload
    public int HYSTNUMOVRT = 0; //!< Isteresi allarme overtemp
    public int HYSTNUMOTH = 0; //!< Isteresi altri allarmi
    public int HYSTORFUNZ = 0; //!< Isteresi allarmi OR generico
    public int HYSTORBAT = 0; //!< Isteresi allarmi OR batteria
    public int HYSTOROL = 0; //!< Isteresi allarmi  OR linea
    public int VBATPLUS = 0; //!< Calibrazione vBattPlus (0.1v)
    public int VBATMINUS = 0; //!< Calibrazione vBattMinus (0.1v)
    public int VBUSPLUS = 0; //!< Calibrazione vBusPlus (0.1v)
    public int VBUSMINUS = 0; //!< Calibrazione vBusMinus (0.1v)
    public int OUTPUTLOADA = 0;
    public int OUTPUTLOADVAPERC = 0;
    public int OUTPUTLOADWPERC = 0;
    public byte DSTATUS1 = 0; //!< Modo di test
    public byte DSTATUS2 = 0; //!< Modo di test
    public byte DSTATUS3 = 0; //!< Modo di test
    public byte DSTATUS4 = 0; //!< Modo di test
    public byte DSTATUS5 = 0; //!< Modo di test
    public boolean LINEPRESENT = false;
    public boolean BOOSTPFC_ON = false;
    public boolean INVERTERON = false;
    /**
     * Vector is synchronised per call, so single adds and gets are atomic. Iterating while another
     * thread adds still needs external locking.
     */
    public Vector<Integer> EVENTS = new Vector<Integer>();
    public Vector<Integer> EVENTSTT2 = new Vector<Integer>();
    /**
     * All three lists start empty, never null, so callers can iterate without a null check.
     */
    public Vector<String> FAULTLOCK = new Vector<String>();
    public int OFFSETBILFINE = 0; //!< Offset bilanciamento fine (C1-96, par.30)
    public byte COEFFLUMINOSITA = 0; //!< coeff. luminosità display
    public int SOGLIAMINECO = 0; //!< Soglia min. ECO mode
    public int SOGLIAMAXECO = 0; //!< Soglia max. ECO mode
    public int TOLLFREQAGGANCIO = 0; //!< toll. freq. aggancio rete
    public int ATTRIACCRITORNORETE = 0; //!< att. acc. rit. ritorno rete
    public byte SOGLIACARICO = 0; //!< soglia minima di carico (C1-96, par34)
    public int INTERVTESTBATTERIA = 0; //!< (C1-96, par.26)
    public byte RINCONF = 0; //!< PAR. 1 rin
    public byte RINCONF2 = 0; //!< PAR. 1 rin
    public byte RINCONF3 = 0; //!< PAR. 1 rin
    public byte ROUTCONF = 0; //!< par. 2 rout
    public byte ROUTCONF2 = 0; //!< par. 2 rout
    public byte ROUTCONF3 = 0; //!< par. 2 rout
    public byte ROUTCONF4 = 0; //!< par. 2 rout
    public int CURRENTTOGRID = 0; //!< (C1-96, par.23)
    public int CURRENTTOGRID2 = 0; //!< (C1-96, par.23)
    public int CURRENTTOGRID3 = 0; //!< (C1-96, par.23)
    public int GRIDIMPEDANCE = 0; //!< (C1-96, par.36)
    public int GRIDIMPEDANCE2 = 0; //!< (C1-96, par.36)
    public int GRIDIMPEDANCE3 = 0; //!< (C1-96, par.36)
    /**
     * Fixed at 12 bytes. Indexing outside 0..11 throws ArrayIndexOutOfBoundsException.
     */
    public byte[] STATUSCODE = new byte[12];
    public byte B11;
    public byte B12;
    public byte B13;
    public byte B14;
    /**
     * The threshold and comeback arrays come in one pair per voltage suffix (200, 208, 220, 230,
     * 240). Each has 12 slots, valid indices 0..11, all starting at 0.
     */
    public int[] threshold200 = new int[12];
    public int[] threshold208 = new int[12];
    public int[] threshold220 = new int[12];
    public int[] threshold230 = new int[12];
    public int[] threshold240 = new int[12];
    public int[] comeback200 = new int[12];
    public int[] comeback208 = new int[12];
    public int[] comeback220 = new int[12];
    public int[] comeback230 = new int[12];
    public int[] comeback240 = new int[12];
    public int VCBPLUS = 0; //!< (C1-96, par.7)
    public int VCBMINUS = 0; //!< (C1-96, par.7)
    public int ICBPLUS = 0; //!< (C1-96, par.8)
    public int ICBMINUS = 0; //!< (C1-96, par.8)
    public int IOUT1 = 0; //!< (C1-96, par.9)
    public int IOUT2 = 0; //!< (C1-96, par.9)
    public int IOUT3 = 0; //!< (C1-96, par.9)
    public int OUTW1 = 0; //!< (C1-96, par.10)
    public int OUTW2 = 0; //!< (C1-96, par.10)
    public int OUTW3 = 0; //!< (C1-96, par.10)
    public int OUTVA1 = 0; //!< (C1-96, par.11)
    public int OUTVA2 = 0; //!< (C1-96, par.11)
    public int OUTVA3 = 0; //!< (C1-96, par.11)
    public int IOUTPK1 = 0; //!< (C1-96, par.13)
    public int IOUTPK2 = 0; //!< (C1-96, par.13)
    public int IOUTPK3 = 0; //!< (C1-96, par.13)
    public int TEMP1 = 0; //!< (C1-96, par.17)
    public int TEMP2 = 0; //!< (C1-96, par.17)
    public int TEMP3 = 0; //!< (C1-96, par.17)
    public int TEMP4 = 0; //!< (C1-96, par.17)
    public int TEMP6 = 0; //!< (C1-96, par.17)
    public char PARALLEL = '?'; //!< (C1-99, par.28)
    /**
     * Null until assigned. Code reading it must check before use.
     */
    public GregorianCalendar clock;
    public boolean ENABLECUSBAT = false;
    /**
     * These fields have no initialiser and take Java's default of 0, the same as the explicit
     * zeros above.
     */
    public int RECHARGEVOLTAGE;
    public int FLOATVOLTAGE;
    public int BATTLOWVOLTAGE;
    public int ENDCHARGEVOLTAGE;
    public int RECHARGECURR;
    public int RIN3CONF;
    public int APOTLOAD;
    public int APOTDELAY;
    public int POWERSHAREDELAY = 0;
}
