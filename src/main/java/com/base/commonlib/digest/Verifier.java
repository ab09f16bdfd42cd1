/*
 * Feeds every written byte into a Signature, and then checks it against the bytes returned by
 * digest.digest(). Each write forwards to Signature.update and turns a SignatureException into an
 * IOException.
 */
package com.base.commonlib.digest;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

public class Verifier extends OutputStream {
    final Signature signature;
    final Digest digest;
    Verifier(Signature signature, Digest digest) {
        this.signature = signature;
        this.digest = digest;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        try {
            signature.update(b, off, len);
        } catch (SignatureException e) {
            throw new IOException(e.getLocalizedMessage());
        }
    }

    public void write(int b) throws IOException {
        try {
            signature.update((byte) b);
        } catch (SignatureException e) {
            throw new IOException(e.getLocalizedMessage());
        }
    }

    /**
     * Call this only after all data has been written. Signature.verify resets the signature
     * object, so a second call sees no data.
     */
    public boolean verify() throws Exception {
        return signature.verify(digest.digest());
    }
}
