// Stand-in for the Google Play licensing library (com.android.vending.licensing, LVL), which the
// registry does not serve. No licence server can be reached here, so this stand-in always refuses.
package com.android.vending.licensing;

public interface Obfuscator {
}
