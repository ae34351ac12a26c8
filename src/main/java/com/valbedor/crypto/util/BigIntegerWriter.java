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

        // Only a value that is not negative is accepted. Its magnitude is written, without the
        // leading zero sign byte that toByteArray adds when the top bit is set: 255 is one byte.
        if (data.signum() >= 0) {
            // skip the leading zero byte
            start = (buf[0] == 0 && buf.length > 1) ? 1 : 0;
        } else {
            // Any other value is refused instead of being written in part.
            throw new IOException("bi: unsupported value");
        }

        out.write(buf, start, buf.length - start);
    }

    /***************************** Definitions *****************************/
    private final OutputStream out;
}
