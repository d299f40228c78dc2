package app.engine.script;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs event scripts for a ScriptHost, a few statements per tick.
 *
 * Script format (a UTF-8 text resource):
 * <pre>
 * // a comment runs to the end of the line
 * #meet                       a label: accept("meet") starts here
 * cmd(2, 1, "Hello!");        command 2 with the arguments 1 and "Hello!"
 * if (getKey(12) == 1 &amp;&amp; getKey(30) &gt;= 2) {
 *     cmd(4, 5);
 * } else if (!getKey(31)) {
 *     goto bye;
 * } else {
 *     cmd(3, 3, 1, getKey(31), 0, 0);
 * }
 * return;                     ends the script
 * #bye
 * cmd(0);
 * </pre>
 * - cmd(n, args...): n is a number literal; each argument is a string literal ("..." with the
 *   escapes \" \\ \n) or an int expression, evaluated once when the command starts. The host's
 *   runCommand(n) reads them with getArg(i) / getArgString(i).
 * - Expressions: numbers, getKey(expr) (host.queryState), parentheses, unary ! and -, the
 *   comparisons == != &lt; &lt;= &gt; &gt;= (1 or 0) and &amp;&amp; || (both sides are always
 *   evaluated). Zero is false, anything else true.
 * - if (expr) statement [else statement]; a statement may be a { } block.
 * - #name marks a label (name: letters, digits, _ or any non-ASCII character); running into a
 *   label just goes on. goto name; jumps to it. return; or the end of the file ends the script.
 *
 * Tokens are the TokenKind kinds this language uses: words (the keywords if else goto return
 * cmd getKey, and label names), numbers, strings, # and the signs ( ) { } , ; ! - == != < <= >
 * >= &amp;&amp; ||. load compiles the script once into a flat int code and starts it (accept
 * jumps to a label); the canvas calls tick() once per frame while isRunning().
 */
public class ScriptVm {
    /** Opcodes: OP_UN's operand is 0 getKey, 1 !, 2 -; OP_BIN's indexes BIN_OPS. */
    static final int OP_END = 0, OP_PUSH = 1, OP_UN = 2, OP_BIN = 3, OP_JZ = 4, OP_JMP = 5,
            OP_ARG = 6, OP_CMD = 7;

    static final String[] BIN_OPS = { "==", "!=", "<", "<=", ">", ">=", "&&", "||" };

    /** Token kinds; keywords are read as words. */
    static final int T_EOF = 0, T_NUM = 1, T_STR = 2, T_WORD = 3, T_SIGN = 4;

    /** Instructions one tick may run before it yields, so a goto loop cannot hang the game. */
    static final int MAX_STEPS = 4096;

    ScriptHost host;
    boolean trace;
    /** The compiled script, its string arguments and label positions; pc -1: ended. */
    int[] code;
    Vector strings;
    Hashtable labels;
    String name;
    int pc = -1;
    boolean enabled, waiting, jumped;
    /** Expression stack, the current command's arguments and the host's value list. */
    int[] stack, argInts;
    int sp, argCount;
    String[] argStrs;
    Vector values;
    /** Compiler state, used while load runs. */
    String src, tokText;
    int pos, line, codeLen, maxArgs, kind, tokLine, lastLine, tokNum;
    Vector gotoNames, gotoSpots;

    /**
     * trace prints each command as it starts. stackSize is the initial depth of the expression
     * stack, valueSize the initial capacity of the value list and argSize of the argument
     * buffer; each grows when a script needs more. The game passes (false, 3, 5, 5).
     */
    public ScriptVm(ScriptHost host, boolean trace, int stackSize, int valueSize, int argSize) {
        this.host = host;
        this.trace = trace;
        stack = new int[Math.max(stackSize, 1)];
        values = new Vector(Math.max(valueSize, 1));
        argInts = new int[Math.max(argSize, 1)];
        argStrs = new String[argInts.length];
    }

    /** Pauses (false) or resumes (true) the loaded script; load and accept also enable it. */
    public void setEnabled(boolean on) {
        enabled = on;
    }

    /** True while a script is loaded, not ended and enabled. */
    public boolean isRunning() {
        return enabled && pc >= 0 && code != null;
    }

    /** Stops the script; a later setEnabled(true) does not resume it. */
    public void finish() {
        pc = -1;
        sp = 0;
        waiting = false;
        jumped = true;
    }

    /** Drops the script, its labels and the value list. */
    public void release() {
        finish();
        code = null;
        strings = null;
        labels = null;
        values.removeAllElements();
    }

    /**
     * Loads and compiles the script resource at path and starts it from its first line. When the
     * resource can't be read the running script goes on; on a syntax error the exception message
     * names the resource and the line, and nothing runs.
     */
    public void load(String path) throws Exception {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new Exception("script not found: " + path);
        }
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            char[] buf = new char[256];
            for (int n; (n = reader.read(buf, 0, buf.length)) != -1;) {
                sb.append(buf, 0, n);
            }
        } finally {
            in.close();
        }
        finish();
        code = null;
        labels = null;
        name = path;
        compile(sb.toString());
        pc = 0;
        enabled = true;
    }

    /**
     * Goes to label key and runs from there; an unknown label ends the script, and no label
     * (null) leaves it where it is.
     */
    public void accept(String key) {
        if (key == null) {
            return;
        }
        Integer at = labels == null ? null : (Integer) labels.get(key);
        finish();
        if (at == null) {
            System.out.println("script " + name + ": no label #" + key);
            return;
        }
        pc = at.intValue();
        enabled = true;
    }

    /** Starts a new message in the value list: it is cleared and holds text as value 0. */
    public void showText(String text) {
        values.removeAllElements();
        values.addElement(text);
    }

    /** Appends s to the value list. */
    public void pushString(String s) {
        values.addElement(s);
    }

    /** Value i as a number (0 when it is missing or not a number). */
    public int getInt(int i) {
        return toInt(getString(i));
    }

    /** Value i ("" when missing). */
    public String getString(int i) {
        return i >= 0 && i < values.size() ? (String) values.elementAt(i) : "";
    }

    /** Argument i of the current command as a number (0 when missing or not a number). */
    public int getArg(int i) {
        if (i < 0 || i >= argCount) {
            return 0;
        }
        return argStrs[i] != null ? toInt(argStrs[i]) : argInts[i];
    }

    /** Argument i of the current command as text ("" when missing). */
    public String getArgString(int i) {
        if (i < 0 || i >= argCount) {
            return "";
        }
        return argStrs[i] != null ? argStrs[i] : String.valueOf(argInts[i]);
    }

    /**
     * Runs statements until a command answers false, the script ends or is paused. Call once per
     * game tick; returns isRunning().
     */
    public boolean tick() {
        for (int steps = 0; isRunning(); steps++) {
            if (steps >= MAX_STEPS) {
                return true;
            }
            int op = code[pc], a = pc + 1 < code.length ? code[pc + 1] : 0;
            if (op == OP_END) {
                pc = -1;
            } else if (op == OP_PUSH) {
                if (sp == stack.length) {
                    int[] grown = new int[sp * 2];
                    System.arraycopy(stack, 0, grown, 0, sp);
                    stack = grown;
                }
                stack[sp++] = a;
                pc += 2;
            } else if (op == OP_UN) {
                int v = stack[sp - 1];
                stack[sp - 1] = a == 0 ? host.queryState(v) : a == 1 ? (v == 0 ? 1 : 0) : -v;
                pc += 2;
            } else if (op == OP_BIN) {
                sp--;
                stack[sp - 1] = binary(a, stack[sp - 1], stack[sp]);
                pc += 2;
            } else if (op == OP_JZ) {
                pc = stack[--sp] == 0 ? a : pc + 2;
            } else if (op == OP_JMP) {
                pc = a;
            } else if (op == OP_ARG) {
                int s = code[pc + 2];
                argInts[a] = s < 0 ? stack[--sp] : 0;
                argStrs[a] = s < 0 ? null : (String) strings.elementAt(s);
                pc += 3;
            } else { // OP_CMD a, argument count
                argCount = code[pc + 2];
                if (trace && !waiting) {
                    StringBuffer sb = new StringBuffer("script cmd " + a + "(");
                    for (int i = 0; i < argCount; i++) {
                        sb.append(i == 0 ? "" : ", ").append(getArgString(i));
                    }
                    System.out.println(sb.append(")").toString());
                }
                jumped = false;
                boolean done = host.runCommand(a);
                if (!jumped) { // else the host loaded, jumped or finished: go on from there
                    waiting = !done;
                    if (!done) {
                        return true;
                    }
                    pc += 3;
                }
            }
        }
        return false;
    }

    static int binary(int op, int a, int b) {
        boolean r = op == 0 ? a == b : op == 1 ? a != b : op == 2 ? a < b : op == 3 ? a <= b
                : op == 4 ? a > b : op == 5 ? a >= b : op == 6 ? a != 0 && b != 0 : a != 0 || b != 0;
        return r ? 1 : 0;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ================= 编译 =================

    void compile(String text) throws Exception {
        src = text;
        pos = 0;
        line = 1;
        codeLen = 0;
        maxArgs = 0;
        code = new int[64];
        strings = new Vector();
        labels = new Hashtable();
        gotoNames = new Vector();
        gotoSpots = new Vector();
        try {
            for (next(); kind != T_EOF;) {
                statement();
            }
            emit(OP_END);
            for (int i = 0; i < gotoNames.size(); i++) {
                int[] spot = (int[]) gotoSpots.elementAt(i);
                Integer at = (Integer) labels.get(gotoNames.elementAt(i));
                if (at == null) {
                    tokLine = spot[1];
                    error("no label #" + gotoNames.elementAt(i));
                }
                code[spot[0]] = at.intValue();
            }
        } catch (Exception e) {
            code = null;
            labels = null;
            throw e;
        } finally {
            src = null;
            gotoNames = null;
            gotoSpots = null;
        }
        if (maxArgs > argInts.length) {
            argInts = new int[maxArgs];
            argStrs = new String[maxArgs];
        }
    }

    void statement() throws Exception {
        if (isSign("#")) {
            next();
            if (labels.put(labelName(), new Integer(codeLen)) != null) {
                error("label #" + tokText + " defined twice");
            }
            next();
        } else if (isSign("{")) {
            for (next(); !isSign("}"); statement()) {
                if (kind == T_EOF) {
                    error("missing }");
                }
            }
            next();
        } else if (isWord("if")) {
            next();
            expect("(");
            expr(0);
            expect(")");
            int jz = emit(OP_JZ, 0);
            statement();
            if (isWord("else")) {
                next();
                int jmp = emit(OP_JMP, 0);
                code[jz + 1] = codeLen;
                statement();
                code[jmp + 1] = codeLen;
            } else {
                code[jz + 1] = codeLen;
            }
        } else if (isWord("goto")) {
            next();
            gotoNames.addElement(labelName());
            gotoSpots.addElement(new int[] { emit(OP_JMP, -1) + 1, tokLine });
            next();
            expect(";");
        } else if (isWord("return")) {
            next();
            expect(";");
            emit(OP_END);
        } else if (isWord("cmd")) {
            next();
            expect("(");
            if (kind != T_NUM) {
                error("command number expected");
            }
            int cmd = tokNum, argc = 0;
            for (next(); isSign(","); argc++) {
                next();
                if (kind == T_STR) {
                    strings.addElement(tokText);
                    emit(OP_ARG, argc);
                    emit(strings.size() - 1);
                    next();
                } else {
                    expr(0);
                    emit(OP_ARG, argc);
                    emit(-1);
                }
            }
            expect(")");
            expect(";");
            emit(OP_CMD, cmd);
            emit(argc);
            maxArgs = Math.max(maxArgs, argc);
        } else {
            error(kind == T_EOF ? "unexpected end" : "unexpected '" + tokText + "'");
        }
    }

    /**
     * Compiles a value followed by binary operators that bind tighter than level: || is level 1,
     * &amp;&amp; 2, the comparisons 3.
     */
    void expr(int level) throws Exception {
        unary();
        while (kind == T_SIGN) {
            int op = BIN_OPS.length - 1;
            while (op >= 0 && !tokText.equals(BIN_OPS[op])) {
                op--;
            }
            int prec = op < 0 ? 0 : op < 6 ? 3 : op == 6 ? 2 : 1;
            if (prec <= level) {
                return;
            }
            next();
            expr(prec);
            emit(OP_BIN, op);
        }
    }

    void unary() throws Exception {
        if (isSign("!") || isSign("-")) {
            int op = isSign("!") ? 1 : 2;
            next();
            unary();
            emit(OP_UN, op);
        } else if (kind == T_NUM) {
            emit(OP_PUSH, tokNum);
            next();
        } else if (isWord("getKey")) {
            next();
            expect("(");
            expr(0);
            expect(")");
            emit(OP_UN, 0);
        } else if (isSign("(")) {
            next();
            expr(0);
            expect(")");
        } else {
            error(kind == T_EOF ? "unexpected end" : "value expected at '" + tokText + "'");
        }
    }

    String labelName() throws Exception {
        if (kind != T_WORD && kind != T_NUM) {
            error("label name expected");
        }
        return tokText;
    }

    int emit(int op) {
        if (codeLen == code.length) {
            int[] grown = new int[codeLen * 2];
            System.arraycopy(code, 0, grown, 0, codeLen);
            code = grown;
        }
        code[codeLen] = op;
        return codeLen++;
    }

    int emit(int op, int operand) {
        int at = emit(op);
        emit(operand);
        return at;
    }

    boolean isSign(String s) {
        return kind == T_SIGN && tokText.equals(s);
    }

    boolean isWord(String s) {
        return kind == T_WORD && tokText.equals(s);
    }

    void expect(String sign) throws Exception {
        if (!isSign(sign)) {
            tokLine = lastLine; // a missing sign belongs to the line before the next token
            error("'" + sign + "' expected" + (kind == T_EOF ? " at end" : " before '" + tokText + "'"));
        }
        next();
    }

    void error(String message) throws Exception {
        throw new Exception(name + " line " + tokLine + ": " + message);
    }

    /** Reads the next token into kind, tokText, tokNum and tokLine. */
    void next() throws Exception {
        int len = src.length();
        lastLine = tokLine;
        while (pos < len) {
            char c = src.charAt(pos);
            if (c == '/' && pos + 1 < len && src.charAt(pos + 1) == '/') {
                while (pos < len && src.charAt(pos) != '\n') {
                    pos++;
                }
            } else if (c <= ' ' || c == '\uFEFF') {
                line += c == '\n' ? 1 : 0;
                pos++;
            } else {
                break;
            }
        }
        tokLine = line;
        int start = pos;
        char c = pos < len ? src.charAt(pos) : ' ';
        if (pos >= len) {
            kind = T_EOF;
            tokText = "";
        } else if (isWordChar(c) || c >= '0' && c <= '9') {
            while (pos < len && (isWordChar(src.charAt(pos)) || src.charAt(pos) >= '0' && src.charAt(pos) <= '9')) {
                pos++;
            }
            tokText = src.substring(start, pos);
            kind = isWordChar(c) ? T_WORD : T_NUM;
            if (kind == T_NUM) {
                try {
                    tokNum = Integer.parseInt(tokText);
                } catch (NumberFormatException e) {
                    error("bad number " + tokText);
                }
            }
        } else if (c == '"') {
            StringBuffer sb = new StringBuffer();
            for (pos++; pos < len && src.charAt(pos) != '"' && src.charAt(pos) != '\n'; pos++) {
                c = src.charAt(pos);
                if (c == '\\' && pos + 1 < len) {
                    c = src.charAt(++pos);
                    c = c == 'n' ? '\n' : c;
                }
                sb.append(c);
            }
            if (pos >= len || src.charAt(pos) != '"') {
                error("unclosed string");
            }
            pos++;
            kind = T_STR;
            tokText = sb.toString();
        } else {
            String two = pos + 1 < len ? src.substring(pos, pos + 2) : "";
            if (two.length() == 2 && " == != <= >= && || ".indexOf(" " + two + " ") >= 0) {
                pos += 2;
            } else if ("(){},;#!<>-".indexOf(c) >= 0) {
                pos++;
            } else {
                error("unexpected character '" + c + "'");
            }
            kind = T_SIGN;
            tokText = src.substring(start, pos);
        }
    }

    static boolean isWordChar(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c > 127;
    }
}
