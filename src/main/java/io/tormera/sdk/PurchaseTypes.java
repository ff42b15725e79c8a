/*
 * Maps purchase type codes to names.
 */
package io.tormera.sdk;

public final class PurchaseTypes {

    public PurchaseTypes() {
    }

    public static String getTypeName(int type) {
        if (type == 1) return "iap";
        else {
            // Types other than 1 or 2 throw NullPointerException.
            if (!(type == 2)) throw null;
            return "install";
        }
    }
}
