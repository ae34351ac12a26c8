package com.valbedor.crypto.util;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public final class BigIntegerWriter {

    /***************************** Constructors ***********************************/
    public BigIntegerWriter(OutputStream out) {
        this.out = out;
    }

    /***************************** OutputStream specific methods *****************************/
    public void close() throws IOException {
        out.close();
    }

    public void flush() throws IOException {
        out.flush();
    }


    /***************************** Writing methods *****************************/
    public void writeBigInteger(BigInteger data) throws IOException {
        int start = 0;
        byte[] buf = data.toByteArray();

        // Only a two's-complement array whose first two bytes are both zero is accepted. Those two
        // bytes are dropped and the rest is written unchanged.
        if ((short) (buf[0] << 8 | buf[1]) == 0) {
            // skip the two leading zero bytes
            start = 2;
        } else {
            // Any other value is refused instead of being written in part.
            throw new IOException("bi: unsupported value");
        }

        out.write(buf, start, buf.length - start);
    }

    /***************************** Definitions *****************************/
    private final OutputStream out;
}
