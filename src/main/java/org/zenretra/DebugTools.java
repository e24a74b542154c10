/*
 * Records the SIGSEGV and SIGBUS handler values at init, then later compares the current values
 * against them or prints both. The signal numbers, the handler values and the two strings per
 * address all come from native methods, and the Java side only stores, compares and formats them.
 * Call init first, because both baselines start at zero until it runs.
 */
package org.zenretra;

import com.badlogic.gdx.utils.CharArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DebugTools {

    private static final Logger log = LoggerFactory.getLogger(DebugTools.class);

    /**
     * Set by init and zero until then, so before init any nonzero current handler counts as
     * changed.
     */
    static long baseAddressSIGSEGV;
    static long baseAddressSIGBUS;

    private DebugTools(){
        //pls do not init
    }

    public static void init () {
        baseAddressSIGSEGV = getSignalHandler(SIGSEGV());
        baseAddressSIGBUS = getSignalHandler(SIGBUS());
    }

    public static boolean haveSignalHandlersChanged () {
        long newSIGSEGV = getSignalHandler(SIGSEGV());
        long newSIGBUS = getSignalHandler(SIGBUS());

        // Both signals are read before comparing, and a difference in either one is enough to
        // report a change.
        if (!(newSIGSEGV == baseAddressSIGSEGV)) {
            return true;
        }

        if (!(newSIGBUS == baseAddressSIGBUS)) {
            return true;
        }

        return false;
    }

    public static String dumpSignalToString () {

        long newSIGSEGV = getSignalHandler(SIGSEGV());
        long newSIGBUS = getSignalHandler(SIGBUS());

        CharArray charArray = new CharArray();
        // Builds four lines, original then current for each signal, each giving the hex value
        // followed by the two native strings for that address.
        charArray.append("Original SIGSEGV handler: 0x").append(Long.toHexString(baseAddressSIGSEGV)).append(" ")
                .append(dladdr_fname(baseAddressSIGSEGV)).append(" ")
                .append(dladdr_sname(baseAddressSIGSEGV)).append("\n");
        charArray.append("Current SIGSEGV handler: 0x").append(Long.toHexString(newSIGSEGV)).append(" ")
                .append(dladdr_fname(newSIGSEGV)).append(" ")
                .append(dladdr_sname(newSIGSEGV)).append("\n");
        charArray.append("Original SIGBUS handler: 0x").append(Long.toHexString(baseAddressSIGBUS)).append(" ")
                .append(dladdr_fname(baseAddressSIGBUS)).append(" ")
                .append(dladdr_sname(baseAddressSIGBUS)).append("\n");
        charArray.append("Current SIGBUS handler: 0x").append(Long.toHexString(newSIGBUS)).append(" ")
                .append(dladdr_fname(newSIGBUS)).append(" ")
                .append(dladdr_sname(newSIGBUS)).append("\n");

        return charArray.toString();
    }

    /**
     * Logs any signal number, not only the two tracked ones, and leaves the baselines untouched.
     */
    public static void dumpSignal (String tag, int signal) {
        long handler = getSignalHandler(signal);
        log.info("{} >>> {}: 0x{}{} {}", tag, signal, Long.toHexString(handler),
                dladdr_fname(handler), dladdr_sname(handler));
    }

    public static native String dladdr_fname(long ptr);
    public static native String dladdr_sname(long ptr);
    public static native long getSignalHandler(int signal);
    public static native int SIGSEGV();
    public static native int SIGBUS();
}
