/*
 * Carries an optional text string as a DataPackage of type 2, serialised after the package header.
 * makePacket and parsePacket are the matching write and read. An int of zero means no content;
 * otherwise the int is followed by the string in DataOutputStream's writeUTF form.
 */
package com.iflytek.mcv.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class StringPackage extends DataPackage {
    String mContent;

    StringPackage() {
        mContent = null;
        mType = 2;
    }

    StringPackage(String string) {
        mContent = string;
        mType = 2;
    }

    @Override
    public void setString(String string) {
        mContent = string;
    }

    @Override
    public String getString() {
        return mContent;
    }

    @Override
    public byte[] getByteBuffer() {
        // Encodes with the platform default charset and needs mContent to be non-null.
        return mContent.getBytes();
    }

    @Override
    protected byte[] makePacket() throws IOException {
        ByteArrayOutputStream bo_stream = new ByteArrayOutputStream();

        DataOutputStream do_stream = new DataOutputStream(bo_stream);

        writePkgHeader(do_stream);

        // An empty string is written the same way as null, so it is read back as null.
        if (mContent == null || mContent.length() == 0) {
            do_stream.writeInt(0);
        } else {
            // The int is the string's char count, not its byte count; parsePacket only tests it
            // for zero and reads the string using writeUTF's own 2-byte length prefix. writeUTF
            // throws UTFDataFormatException when the encoded string exceeds 65,535 bytes.
            do_stream.writeInt(mContent.length());
            do_stream.writeUTF(mContent);
        }

        return bo_stream.toByteArray();
    }

    @Override
    protected void parsePacket(byte[] buffer) throws IOException {
        ByteArrayInputStream bi_stream = new ByteArrayInputStream(buffer);

        DataInputStream di_stream = new DataInputStream(bi_stream);

        readPkgHeader(di_stream);

        int length = di_stream.readInt();

        if (length == 0) {
            mContent = null;
        } else {
            mContent = di_stream.readUTF();
        }
    }
}
