/*
 * Generates UUIDs from the wall clock and a class-wide SecureRandom; callers can share the static
 * instance because the generator keeps no per-instance state.
 */
package io.tormera.sdk;

import java.security.SecureRandom;
import java.util.UUID;

public final class UuidGenerator {

    public static final SecureRandom random = new SecureRandom();

    public static final UuidGenerator instance = new UuidGenerator();

    public UuidGenerator() {
    }

    /** Builds a time-ordered UUID: 48-bit millisecond timestamp followed by random bits. */
    public final UUID generateUuid() {
        long epochMilli = System.currentTimeMillis();
        byte[] bytes = new byte[16];
        // Big-endian 48-bit timestamp: bytes 0 to 5 hold bits 47 down to 0 of the millisecond
        // time.
        bytes[0] = (byte) (epochMilli >> 40);
        bytes[1] = (byte) (epochMilli >> 32);
        bytes[2] = (byte) (epochMilli >> 24);
        bytes[3] = (byte) (epochMilli >> 16);
        bytes[4] = (byte) (epochMilli >> 8);
        bytes[5] = (byte) epochMilli;
        // Fill the rest of the bytes with secure random values
        bytes[6] = (byte) (0x70 | (random.nextInt(256) & 0x0F)); // Version 7
        bytes[7] = (byte) random.nextInt(256);
        bytes[8] = (byte) (0x80 | (random.nextInt(256) & 0x3F)); // Variant
        bytes[9] = (byte) random.nextInt(256);
        for (int j = 10; j <= bytes.length - 1; j++) {
            bytes[j] = (byte) random.nextInt(256);
        }
        long msb = 0L;
        long lsb = 0L;
        // Packs bytes 0 to 7 into the high long and bytes 8 to 15 into the low one, masking with
        // 0xFF so that sign extension of a negative byte sets no upper bits; for example byte -1
        // adds 255, not -1.
        for (int k = 0; k <= 7; k++) {
            msb = (msb << 8) | (bytes[k] & 0xFF);
        }
        for (int l = 8; l <= 15; l++) {
            lsb = (lsb << 8) | (bytes[l] & 0xFF);
        }
        return new UUID(msb, lsb);
    }
}
