/*
 * Computes MD5 digests of files or byte arrays as lowercase hexadecimal strings, reading input in
 * 10240-byte chunks. hashFile and hashBytes open a stream and hand it to computeDigest, which
 * resets the cancel flag and byte count, then hashes chunk by chunk with a short pause after each
 * one. Another thread may poll getBytesRead for progress or call cancel, which makes computeDigest
 * stop at the next chunk and return null. The read buffer and the digest array are instance fields
 * shared by every call on one instance.
 */
package jp.co.sellenix.androidlib.util.checksum;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.AppState;
import jp.co.sellenix.androidlib.util.Logger;

public final class Md5Hasher {
    /**
     * Reused for every read; its size sets the chunk size and how often progress and cancellation
     * are checked.
     */
    byte[] buffer = new byte[10240];
    /**
     * Allocated on first use at the digest length, which is 16 bytes for MD5, and kept for later
     * calls.
     */
    byte[] digest = null;

    /**
     * volatile, so a cancel or a progress read from another thread is seen by the hashing loop.
     */
    private volatile boolean cancelled = false;
    private volatile long bytesRead = 0;

    /**
     * Returns the hex digest, or null when input is null, hashing is cancelled, or an MD5, read or
     * digest error is logged.
     */
    private String computeDigest(InputStream input) {
        if (input == null) {
            return null;
        }

        String result = null;

        try {
            resetState();

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();

            final int digestSize = md5.getDigestLength();
            if (digest == null || digest.length < digestSize)
                digest = new byte[digestSize];

            int readResult = 0;
            do {
                readResult = input.read(buffer);
                if (readResult > 0) {
                    md5.update(buffer, 0, readResult);

                    try {
                        // The 1 ms sleep and the yield after each chunk give other threads time to
                        // run; an interrupt during the sleep is treated as a cancel.
                        TimeUnit.MILLISECONDS.sleep(1);
                        Thread.yield();
                    } catch (InterruptedException e) {
                        if (AppState.debugMode)
                            e.printStackTrace();
                        cancelled = true;
                    }

                    bytesRead += readResult;
                }
            } while (readResult >= 0 && !cancelled);

            if (!cancelled) {
                // Writes the 16-byte result into the reused digest array.
                md5.digest(digest, 0, digest.length);

                final byte[] target = digest;
                if (target != null) {
                    final int size = target.length;
                    final StringBuffer sb = new StringBuffer(size * 2 + 1);
                    for (int i = 0; i < size; i++) {
                        // Masking turns the signed byte into 0..255, and values below 0x10 get a
                        // leading zero so each byte is exactly two characters; 0x0a becomes 0a,
                        // giving 32 characters in all.
                        int intVal = target[i] & 0xff;
                        if (intVal < 0x10)
                            sb.append('0');
                        sb.append(Integer.toHexString(intVal));
                    }

                    return sb.toString();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error("MD5:calc() NoSuchAlgorithmException : MD5がサポートされていません");
        } catch (IOException e) {
            Logger.error("MD5::calc() IOException");
        } catch (DigestException e) {
            Logger.error("MD5::calc() DigestException");
            if (AppState.debugMode)
                e.printStackTrace();
        }

        return result;
    }

    private void resetState() {
        cancelled = false;
        bytesRead = 0;
    }

    /**
     * Returns null when the file cannot be opened or hashing fails. The stream is closed in the
     * finally block, and errors from close are ignored.
     */
    public final String hashFile(final String path) {
        FileInputStream input = null;
        String result = null;

        try {
            resetState();
            input = new FileInputStream(path);
            result = computeDigest(input);
        } catch (FileNotFoundException e) {
            Logger.error(
                new StringBuilder()
                    .append("MD5::calc() : ファイルが存在しません[")
                        .append(path)
                        .append("]")
                        .toString()
                );
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {}
            }
        }

        return result;
    }

    /**
     * Hashes the first length bytes of the array, and ByteArrayInputStream clamps a length past
     * the end to the array's end. A null array gives null without logging, and any exception is
     * logged with its message and also gives null.
     */
    public final String hashBytes(final byte[] bytes, final int length) {
        String result = null;

        if (bytes != null) {
            ByteArrayInputStream input = null;
            try {
                input = new ByteArrayInputStream(bytes, 0, length);
                result = computeDigest(input);
            } catch (Exception e) {
                Logger.error(
                    new StringBuilder()
                        .append("MD5::calc(buff,off,len) : ")
                        .append(e.getMessage())
                        .toString()
                    );
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {}
                }
            }
        }

        return result;
    }

    /**
     * Takes effect at the next chunk boundary; a call made before hashing starts is cleared by
     * resetState.
     */
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Bytes hashed so far in the current or most recent call; reset to 0 when a new call starts.
     */
    public final long getBytesRead() {
        return bytesRead;
    }
}
