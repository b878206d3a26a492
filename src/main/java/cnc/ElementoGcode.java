/*
 * Holds one G-code line as a separate text value per address letter (M, G, X, Y, Z, F and the
 * others), plus free comment text and a letter list that decides which words are written back out.
 * procesaLinea reads a line with a character scanner: it stores each recognized letter that is
 * followed by a signed number and sends everything else to the comment text. The String
 * constructors rely on that scanner, and the Coordenada constructors first take G from the
 * movimiento_manual setting. Setters record their letter in the list through anadeMantisa.
 * toString and envia then rebuild a text line from the values whose letters are listed and end it
 * with a newline. The getNumero methods turn the stored text into numbers, and setCoordenada and
 * getCoordenada move X, Y and Z in and out.
 */
package cnc;

/**
 * Every word value is kept as the text it was read or set with, and null means the word is absent.
 * Getters turn null into "", and the is methods test for null.
 */
public class ElementoGcode {

    private String m;
    private String g;
    private String x;
    private String y;
    private String z;
    private String r;
    private String a;
    private String i;
    private String j;
    private String k;
    private String f;
    private String s;
    private String t;
    private String n;
    private String h;
    private String p;
    /**
     * Text on the line that is not a recognized word. procesaLinea sets it to null when the line
     * also holds a word and the text does not start with '/'.
     */
    private String comentario;
    /**
     * Letters of the words to write. They are looked up with contains, so order and spacing don't
     * matter: "G X Y ZF " still selects F. It is null only while a Coordenada constructor runs its
     * setters, before the list is assigned.
     */
    private String mantisa;

    /**
     * Only the exact values "G0" and "G1" of movimiento_manual set G. Any other value leaves G
     * unset, and the written line then holds only the coordinates.
     */
    public ElementoGcode(Coordenada xyz) {
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G0")) {
            this.setG("0");
        }
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")) {
            this.setG("1");
        }
        this.setX(xyz.toStringX());
        this.setY(xyz.toStringY());
        this.setZ(xyz.toStringZ());
        // Replaces the list the setters built, so G is listed even when the setting left it unset;
        // toString still skips G because isG() is false.
        mantisa = "G X Y Z";
    }

    /**
     * Works like the Coordenada constructor and then reads linea on top, so a G, X, Y or Z word in
     * linea replaces the value taken from the setting or the coordinate.
     */
    public ElementoGcode(Coordenada xyz, String linea) {
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G0")) {
            this.setG("0");
        }
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")) {
            this.setG("1");
        }
        this.setX(xyz.toStringX());
        this.setY(xyz.toStringY());
        this.setZ(xyz.toStringZ());
        this.procesaLinea(linea);
        // getMantisa(linea) is appended without a separator, as in "G X Y Z" + "F " giving "G X Y
        // ZF ". This still works because toString only checks whether each letter is present.
        mantisa = "G X Y Z" + getMantisa(linea);
    }

    /**
     * Builds a letter list by copying each occurrence of T, G, X, Y, Z, I, J, K, R, A, P, M, F, S
     * or H in dato, followed by a space, in text order. Other characters, lowercase letters and N
     * are skipped. Letters inside comment text count and repeats are kept: "G1 X5 F100" gives "G X
     * F ", and "(SET) G0" gives "S T G ".
     */
    public static String getMantisa(String dato) {
        String mantisa = "";
        for (int x = 0; x < dato.length(); x++) {
            switch (dato.charAt(x)) {
                case 'T':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'G':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'X':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'Y':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'Z':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'I':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'J':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'K':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'R':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'A':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'P':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'M':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'F':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'S':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
                case 'H':
                    mantisa = mantisa.concat(dato.charAt(x) + " ");
                    break;
            }
        }
        return mantisa;
    }

    public String getR() {
        if (this.r == null) {
            return "";
        }
        return this.r;
    }

    public String getP() {
        if (this.p == null) {
            return "";
        }
        return this.p;
    }

    public boolean isP() {
        if (this.p == null) {
            return false;
        }
        return true;
    }

    /**
     * Storing a value also adds P to the letter list, so toString writes it from then on; the
     * other setters below follow the same pattern with their own letter.
     */
    public void setP(String p) {
        this.p = p;
        anadeMantisa("P");
    }

    public boolean isR() {
        if (this.r == null) {
            return false;
        }
        return true;
    }

    public void setR(String r) {
        this.r = r;
        anadeMantisa("R");
    }

    public String getA() {
        if (this.a == null) {
            return "";
        }
        return this.a;
    }

    public boolean isA() {
        if (this.a == null) {
            return false;
        }
        return true;
    }

    public void setA(String a) {
        this.a = a;
        anadeMantisa("A");
    }

    public String getI() {
        if (this.i == null) {
            return "";
        }
        return this.i;
    }

    /**
     * Returns 0 for a missing I. The text goes to Float.parseFloat as stored, so a value the
     * scanner accepted but that is not a number, such as "1-2" from I1-2, throws
     * NumberFormatException.
     */
    public float getNumeroI() {
        if (this.i == null) {
            return 0;
        }
        return Float.parseFloat(this.i);
    }

    public boolean isI() {
        if (this.i == null) {
            return false;
        }
        return true;
    }

    public void setI(String i) {
        this.i = i;
        anadeMantisa("I");
    }

    public String getJ() {
        if (this.j == null) {
            return "";
        }
        return this.j;
    }

    public float getNumeroJ() {
        if (this.j == null) {
            return 0;
        }
        return Float.parseFloat(this.j);
    }

    public boolean isJ() {
        if (this.j == null) {
            return false;
        }
        return true;
    }

    public void setJ(String j) {
        this.j = j;
        anadeMantisa("J");
    }

    public String getK() {
        if (this.k == null) {
            return "";
        }
        return this.k;
    }

    public boolean isK() {
        if (this.k == null) {
            return false;
        }
        return true;
    }

    public void setK(String k) {
        this.k = k;
        anadeMantisa("K");
    }

    public String getS() {
        if (this.s == null) {
            return "";
        }
        return this.s;
    }

    public boolean isS() {
        if (this.s == null) {
            return false;
        }
        return true;
    }

    public void setS(String s) {
        this.s = s;
        anadeMantisa("S");
    }

    public String getT() {
        if (this.t == null) {
            return "";
        }
        return this.t;
    }

    /**
     * Uses Integer.parseInt, so a T value with a decimal point, such as T1.5, throws
     * NumberFormatException; a leading '+' is accepted.
     */
    public int getNumeroT() {
        if (this.t == null) {
            return 0;
        }
        return Integer.parseInt(this.t);
    }

    public boolean isT() {
        if (this.t == null) {
            return false;
        }
        return true;
    }

    public void setT(String t) {
        this.t = t;
        anadeMantisa("T");
    }

    public String getComentario() {
        if (this.comentario == null) {
            return "";
        }
        return this.comentario;
    }

    /**
     * Unlike the word setters, this leaves the letter list alone. The text is written by toString
     * only on lines without an M word.
     */
    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getN() {
        if (this.n == null) {
            return "";
        }
        return this.n;
    }

    /**
     * This setter is the only way N enters the letter list, because getMantisa skips N. A line
     * number read from text is stored but not written unless setN is called.
     */
    public void setN(String num) {
        this.n = num;
        anadeMantisa("N");
    }

    public boolean isN() {
        if (this.n == null) {
            return false;
        }
        return true;
    }

    public String getH() {
        if (this.h == null) {
            return "";
        }
        return this.h;
    }

    /**
     * On M lines toString writes H whether or not H is listed; on other lines it never writes H.
     */
    public void setH(String num) {
        this.h = num;
        anadeMantisa("H");
    }

    public boolean isH() {
        if (this.h == null) {
            return false;
        }
        return true;
    }

    /**
     * Starts with an empty list instead of null, so setters append to it: after setG and setX the
     * list reads " G X".
     */
    public ElementoGcode() {
        mantisa = "";
    }

    /**
     * Copies a word only when its getter returns non-empty text, so a word stored as "" in e stays
     * null here and its is method returns false. Fields are assigned directly, so the letter list
     * is exactly the one taken from e.
     */
    public ElementoGcode(ElementoGcode e) {
        if (!e.getM().isEmpty()) {
            m = e.getM();
        }
        if (!e.getG().isEmpty()) {
            g = e.getG();
        }
        if (!e.getX().isEmpty()) {
            x = e.getX();
        }
        if (!e.getY().isEmpty()) {
            y = e.getY();
        }
        if (!e.getZ().isEmpty()) {
            z = e.getZ();
        }
        if (!e.getR().isEmpty()) {
            r = e.getR();
        }
        if (!e.getA().isEmpty()) {
            a = e.getA();
        }
        if (!e.getI().isEmpty()) {
            i = e.getI();
        }
        if (!e.getJ().isEmpty()) {
            j = e.getJ();
        }
        if (!e.getK().isEmpty()) {
            k = e.getK();
        }
        if (!e.getF().isEmpty()) {
            f = e.getF();
        }
        if (!e.getS().isEmpty()) {
            s = e.getS();
        }
        if (!e.getT().isEmpty()) {
            t = e.getT();
        }
        if (!e.getN().isEmpty()) {
            n = e.getN();
        }
        if (!e.getH().isEmpty()) {
            h = e.getH();
        }
        if (!e.getP().isEmpty()) {
            p = e.getP();
        }
        if (!e.getComentario().isEmpty()) {
            comentario = e.getComentario();
        }
        mantisa = e.getMantisa();
    }

    public String getMantisa() {
        return mantisa;
    }

    /**
     * Replaces the whole list with the letters found in datos, dropping any letters that setters
     * had added.
     */
    public void setMantisa(String datos) {
        mantisa = getMantisa(datos);
    }

    /**
     * procesaLinea assigns fields without touching the list, so setMantisa must follow to build
     * the list from the same text.
     */
    public ElementoGcode(String lineaGcode) {
        this.procesaLinea(lineaGcode);
        this.setMantisa(lineaGcode);
    }

    public boolean isM() {
        if (this.m == null) {
            return false;
        }
        return true;
    }

    public boolean isG() {
        if (this.g == null) {
            return false;
        }
        return true;
    }

    public boolean isX() {
        if (this.x == null) {
            return false;
        }
        return true;
    }

    public boolean isY() {
        if (this.y == null) {
            return false;
        }
        return true;
    }

    public boolean isZ() {
        if (this.z == null) {
            return false;
        }
        return true;
    }

    public boolean isF() {
        if (this.f == null) {
            return false;
        }
        return true;
    }

    public String getM() {
        if (this.m == null) {
            return "";
        }
        return this.m;
    }

    /**
     * Integer.parseInt throws for M values with a decimal point.
     */
    public int getNumeroM() {
        if (this.m == null) {
            return 0;
        }
        return Integer.parseInt(this.m);
    }

    public void setM(String m) {
        this.m = m;
        anadeMantisa("M");
    }

    public String getG() {
        if (this.g == null) {
            return "";
        }
        return this.g;
    }

    /**
     * Parses as a float, so a G word with a decimal part such as 38.2 is returned as 38.2 rather
     * than rejected.
     */
    public float getNumeroG() {
        if (this.g == null) {
            return 0;
        }
        return Float.parseFloat(this.g);
    }

    public void setG(String g) {
        this.g = g;
        anadeMantisa("G");
    }

    public String getX() {
        if (this.x == null) {
            return "";
        }
        return this.x;
    }

    /**
     * Rounds to four decimals. The value times 10000 is rounded with Math.rint, which sends exact
     * halves to the even neighbour, and is then divided back: "1.23456" gives 12345.6, which
     * rounds to 12346, then 1.2346.
     */
    public float getNumeroX() {
        if (this.x == null) {
            return 0;
        }
        return (float) (Math.rint(Float.parseFloat(this.x) * 10000f) / 10000f);
    }

    public void setX(String x) {
        this.x = x;
        anadeMantisa("X");
    }

    /**
     * Float.toString switches to E notation below 0.001 in magnitude, so the value is written out
     * in plain digits. For example, 0.0001f is stored and sent as "0.00010".
     */
    public void setX(float x) {
        this.x = new java.math.BigDecimal(Float.toString(x)).toPlainString();
        anadeMantisa("X");
    }

    public String getY() {
        if (this.y == null) {
            return "";
        }
        return this.y;
    }

    public float getNumeroY() {
        if (this.y == null) {
            return 0;
        }
        return (float) (Math.rint(Float.parseFloat(this.y) * 10000f) / 10000f);
    }

    public void setY(String y) {
        this.y = y;
        anadeMantisa("Y");
    }

    /**
     * Written in plain digits as in setX(float): -0.0005f, which Float.toString gives as -5.0E-4,
     * is stored as "-0.00050".
     */
    public void setY(float y) {
        this.y = new java.math.BigDecimal(Float.toString(y)).toPlainString();
        anadeMantisa("Y");
    }

    public String getZ() {
        if (this.z == null) {
            return "";
        }
        return this.z;
    }

    public float getNumeroZ() {
        if (this.z == null) {
            return 0;
        }
        return (float) (Math.rint(Float.parseFloat(this.z) * 10000f) / 10000f);
    }

    public void setZ(String z) {
        this.z = z;
        anadeMantisa("Z");
    }

    /**
     * A value such as 12.5f stays "12.5", because Float.toString already uses plain digits from
     * 0.001 up to ten million in magnitude.
     */
    public void setZ(float z) {
        this.z = new java.math.BigDecimal(Float.toString(z)).toPlainString();
        anadeMantisa("Z");
    }

    public String getF() {
        if (this.f == null) {
            return "";
        }
        return this.f;
    }

    public float getNumeroF() {
        if (this.f == null) {
            return 0;
        }
        return Float.parseFloat(this.f);
    }

    public float getNumeroS() {
        if (this.s == null) {
            return 0;
        }
        return Float.parseFloat(this.s);
    }

    public void setF(String f) {
        this.f = f;
        anadeMantisa("F");
    }

    /**
     * Adds each letter once. If the list is null, as happens for setters called inside the
     * Coordenada constructors, the letter becomes the whole list. Otherwise it is appended after a
     * space only when contains does not already find it.
     */
    private void anadeMantisa(String parametro) {
        if (mantisa == null) {
            mantisa = parametro;
        }
        if (!mantisa.contains(parametro)) {
            mantisa = mantisa.concat(" " + parametro);
        }
    }

    /**
     * Scans the trimmed line one character at a time. A recognized letter followed by a digit, '-'
     * or '+' starts a word, and its value takes every following digit, '.', '-' or '+'. A later
     * word with the same letter replaces the earlier value. A recognized letter followed by
     * anything else is added to the comment.
     */
    private void procesaLinea(String gCode) {
        char letra;
        int pos = 0;
        gCode = gCode.trim();
        // The comment is reset on each call but the word fields are not, so values set before the
        // call stay unless the text supplies the same letter.
        comentario = "";
        while (pos < gCode.length()) {
            letra = gCode.charAt(pos++);
            // The last character of the line cannot start a word, so it goes to the comment and
            // the scan stops. A lone '/' here replaces the comment collected so far: "G1 X" leaves
            // comentario "X", and "G1 /" leaves "/".
            if (pos >= gCode.length()) {
                if (letra == '/') {
                    comentario = "/";
                } else {
                    comentario += letra;
                }
                break;
            }
            switch (letra) {
                case 'M':
                    if (isNumeric(gCode.charAt(pos)) ||
                                gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        // This value scan is repeated for every letter below. Lowercase letters
                        // are not matched, so g1 becomes comment text.
                        m = "";
                        do {
                            letra = gCode.charAt(pos++);
                            m += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt
                                (pos) == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        m = m.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case 'N':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        n = "";
                        do {
                            letra = gCode.charAt(pos++);
                            n += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt
                                (pos) == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        n = n.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case 'G':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        g = "";
                        do {
                            letra = gCode.charAt(pos++);
                            g += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt
                                (pos) == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        g = g.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case 'X':
                    // The first value character must be a digit or a sign, so X.5 is not read as
                    // X: 'X' goes to the comment and ".5" follows it there through the default
                    // case.
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        x = "";
                        do {
                            letra = gCode.charAt(pos++);
                            x += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        x = x.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case 'Y':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        y = "";
                        do {
                            letra = gCode.charAt(pos++);
                            y += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        y = y.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case 'Z':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        z = "";
                        do {
                            letra = gCode.charAt(pos++);
                            z += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        z = z.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'F':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        f = "";
                        do {
                            letra = gCode.charAt(pos++);
                            f += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        f = f.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'T':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        t = "";
                        do {
                            letra = gCode.charAt(pos++);
                            t += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        t = t.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'S':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        s = "";
                        do {
                            letra = gCode.charAt(pos++);
                            s += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        s = s.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'H':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        h = "";
                        do {
                            letra = gCode.charAt(pos++);
                            h += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        h = h.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'I':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        i = "";
                        do {
                            letra = gCode.charAt(pos++);
                            i += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        i = i.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'J':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        j = "";
                        do {
                            letra = gCode.charAt(pos++);
                            j += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        j = j.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'K':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        k = "";
                        do {
                            letra = gCode.charAt(pos++);
                            k += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        k = k.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'R':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        r = "";
                        do {
                            letra = gCode.charAt(pos++);
                            r += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        r = r.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'A':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        a = "";
                        do {
                            letra = gCode.charAt(pos++);
                            a += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        a = a.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                case'P':
                    if (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos) == '-' ||
                                gCode.charAt(pos) == '+') {
                        p = "";
                        do {
                            letra = gCode.charAt(pos++);
                            p += letra;
                        } while (pos < gCode.length() && (isNumeric(gCode.charAt(pos)) || gCode.charAt(pos)
                                    == '.' || gCode.charAt(pos) == '-' || gCode.charAt(pos) == '+'));
                        p = p.trim();
                    } else {
                        comentario += letra;
                    }
                    break;
                // Any other non-space character starts a run copied into the comment up to the
                // next space. The ending space or last character is appended after the loop
                // because the check below it always holds. "(move to start)" is rebuilt token by
                // token as "(move ", "to ", "start)". In "(go X1)" the token X1 is still read as a
                // word, leaving comment "(go )".
                default:
                    if (letra != ' ') {
                        do {
                            comentario += letra;
                            if (pos<gCode.length()) {
                                letra = gCode.charAt(pos++);
                            }
                        } while (pos < gCode.length() && letra != ' ');
                        if (pos <= gCode.length()) {
                            comentario += letra;
                        }
                    }
                    break;
            }
        }
        // Text next to a word is dropped unless it starts with '/': "G1 X5 ;fast" keeps G and X
        // and sets comentario to null. H and P are not in this check, so a line holding only those
        // words keeps its text, as does a line with no words at all.
        if (comentario.length() > 0) {
            if (!comentario.substring(0, 1).equals("/") && (isG() || isM() || isX() || isY
                    () || isZ() || isF() || isR() || isA() || isI() || isJ() || isK() || isS() || isT
                    () || isN())) {
                if (isComentario()) {
                    comentario = null;
                }
            }
        }
    }

    @Override
    public String toString() {
        return toString(mantisa);
    }

    /**
     * When activarAlturas is set, " Z" is appended to the stored list itself, so later toString
     * calls also select Z. With a null list, every word letter except N is written.
     */
    public String envia() {
        if (mantisa != null) {
            if(Configuracion.getInstance().getPropertyBoolean("activarAlturas")) {
                mantisa += " Z";
            }
            return toString(mantisa);
        }
        return toString("G X Y Z M H R A I J K P S T F");
    }
    
    /**
     * Returns the comment text as stored. It is null when it was never set or when procesaLinea
     * dropped it, and "" after parsing a line that had no extra text.
     */
    public String enviaComando(){
        return comentario;
    }

    /**
     * The parameter shadows the field, so envia can pass a list other than the stored one. Comment
     * text comes first, then words in the fixed order N G X Y Z R A I J K S T P, with F last, each
     * only if set and listed. With m "3", s "1000" and list "M S " the result is "M3 S1000\n".
     * With g "1", x "5", f "100" and list "G X F " it is "G1 X5 F100\n".
     */
    private String toString(String mantisa) {
        String cadena = "";
        if (!isComentario()) {
        } else {
            cadena += comentario;
        }
        if (isM()) {
            // An M line starts over from "M" and its value, so comment text is not written; only
            // H, P, S and F can follow it.
            cadena = "M" + m;
            if (isH()) {
                cadena = cadena.concat(" H" + h);
            }
            if (isP() && mantisa.contains("P")) {
                cadena = cadena.concat(" P" + p);
            }
            if (isS() && mantisa.contains("S")) {
                cadena = cadena.concat(" S" + s);
            }
        } else {
            if (isN() && mantisa.contains("N")) {
                cadena = cadena.concat(" N" + n);
            }

            if (isG() && mantisa.contains("G")) {
                cadena = cadena.concat(" G" + g);
            }

            if (isX() && mantisa.contains("X")) {
                cadena = cadena.concat(" X" + x);
            }

            if (isY() && mantisa.contains("Y")) {
                cadena = cadena.concat(" Y" + y);
            }

            if (isZ() && mantisa.contains("Z")) {
                cadena = cadena.concat(" Z" + z);
            }

            if (isR() && mantisa.contains("R")) {
                cadena = cadena.concat(" R" + r);
            }

            if (isA() && mantisa.contains("A")) {
                cadena = cadena.concat(" A" + a);
            }

            if (isI() && mantisa.contains("I")) {
                cadena = cadena.concat(" I" + i);
            }

            if (isJ() && mantisa.contains("J")) {
                cadena = cadena.concat(" J" + j);
            }

            if (isK() && mantisa.contains("K")) {
                cadena = cadena.concat(" K" + k);
            }

            if (isS() && mantisa.contains("S")) {
                cadena = cadena.concat(" S" + s);
            }

            if (isT() && mantisa.contains("T")) {
                cadena = cadena.concat(" T" + t);
            }

            if (isP() && mantisa.contains("P")) {
                cadena = cadena.concat(" P" + p);
            }
        }
        if (isF() && mantisa.contains("F")) {
            cadena = cadena.concat(" F" + f);
        }
        // Trimming removes the leading space left by the first concat, and an element with nothing
        // to write yields just "\n".
        cadena = cadena.trim().concat("\n");
        return cadena;
    }

    public boolean isComentario() {
        if (comentario == null || comentario.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks only at M, G, X, Y, Z and F, so a line holding just T, S, N or other words still
     * counts as empty.
     */
    public boolean isNull() {
        if (!isM() && !isG() && !isX() && !isY() && !isZ() && !isF()) {
            return true;
        }
        return false;
    }

    /**
     * Character.isDigit also returns true for non-ASCII Unicode digits, not only 0 to 9.
     */
    private boolean isNumeric(char caracter) {
        return Character.isDigit(caracter);
    }

    /**
     * Goes through the string setters, so X, Y and Z are also added to the letter list.
     */
    public void setCoordenada(Coordenada xyz) {
        this.setX(xyz.toStringX());
        this.setY(xyz.toStringY());
        this.setZ(xyz.toStringZ());
    }

    /**
     * Passes the text values to the Coordenada constructor, with "" for any coordinate that is
     * missing.
     */
    public Coordenada getCoordenada() {
        return new Coordenada(getX(), getY(), getZ());
    }

    /**
     * Uses Long.parseLong and returns 0 when N is missing.
     */
    public long getNumeroN() {
        if (n == null) {
            return 0;
        }
        return Long.parseLong(n);
    }

}
