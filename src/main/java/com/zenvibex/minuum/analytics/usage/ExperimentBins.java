/*
 * Picks a fixed experiment bin for the device by hashing the device serial, the experiment name
 * and the range with SHA-1. It then records the choice asynchronously by posting an insert task to
 * the UsageTracker. The same serial, name and range always give the same bin.
 */
package com.zenvibex.minuum.analytics.usage;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.zenvibex.minuum.logging.MinuumLogger;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Assigns experiment bins per device and records them in the database.
public class ExperimentBins {

    // Returns the experiment's bin for this device and records it
    public static int getBin(String name, int range) {
        int bin = hashToBin(name, range);
        recordBin(name, range, bin);
        return bin;
    }

    private static int hashToBin(String name, int range) {
        // A range of zero or less would break the final modulo, so it is rejected before any
        // hashing.
        if (range <= 0) {
            throw new IllegalArgumentException("Range must be > 0. Was: " + range);
        }

        // Hashes the device serial and name together to generate a bin.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            MinuumLogger.instance.error("No SHA1 algorithm");
            // Without SHA-1 every experiment gets bin 0, and getBin still records that bin.
            return 0;
        }
        byte[] digest = Build.SERIAL.getBytes();
        md.update(digest);
        md.update(name.getBytes());
        // Also include the range in the digest.
        ByteBuffer intByteBuffer = ByteBuffer.allocate(4);
        intByteBuffer.putInt(range);
        md.update(intByteBuffer.array());
        byte[] hash = md.digest();
        ByteBuffer byteBuffer = ByteBuffer.wrap(hash);
        // The first four digest bytes are read as a big-endian int and reduced modulo range, so
        // with range 2 a value of 7 gives bin 1.
        return Math.abs(byteBuffer.getInt()) % range;
    }

    private static void recordBin(String name, int range, int bin) {
        ExperimentInsertTask task = new ExperimentInsertTask(bin, name, range);
        UsageTracker.getInstance().post(task);
    }

    public static void createTable(SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE Experiment (").append("_id INTEGER PRIMARY KEY,")
                .append("name INTEGER UNIQUE,").append("range INTEGER,").append("bin INTEGER").append(");");
        db.execSQL(stringBuilder.toString());
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Experiment");
    }
}
