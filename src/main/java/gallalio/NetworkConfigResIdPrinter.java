/*
 * Keeps the hexadecimal networkSecurityConfigRes value from the first line containing it, as
 * printed by ApplicationInfo.dump; otherwise it stays -1.
 */
package gallalio;

import android.util.Printer;

public final class NetworkConfigResIdPrinter implements Printer {
    public int configResId = -1;

    @Override
    public final void println(String str) {
        if (this.configResId != -1 || !str.contains("networkSecurityConfigRes=0x")) {
            return;
        }
        this.configResId = Integer.parseInt(str.substring(27), 16);
    }
}
