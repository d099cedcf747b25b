package org.jalvovia.multipart.entity.mime.content;

import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * Binary body part backed by a byte array.
 */
public class ByteArrayBody extends AbstractContentBody {

    private final byte[] content;
    private final String filename;

    /**
     * @param b byte array
     * @param mimeType mime type
     * @param filename filename to be reported in Content-Disposition header
     */
    public ByteArrayBody(final byte[] b, final String mimeType, final String filename) {
        super(mimeType);
        if (b == null) {
            throw new IllegalArgumentException("byte[] may not be null");
        }
        // The array is held as given, not copied, so later changes to it change what is written.
        this.content = b;
        this.filename = filename;
    }

    /**
     * Shortcut constructor for byte content type body part, the mime type will
     * be "application/octet-stream".
     *
     * @param b byte array
     * @param filename filename to be reported in Content-Disposition header
     */
    public ByteArrayBody(final byte[] b, final String filename) {
        this(b, "application/octet-stream", filename);
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public void writeTo(final OutputStream out){
        // Any failure from the stream reaches the caller unchanged; sneakyThrow never returns, and
        // the throw in front of it only ends the path for the compiler.
        try {
            out.write(this.content);
        } catch (Throwable thrown) {
            // rethrows checked exceptions without declaring them
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        return this.content.length;
    }

    /**
     * The unchecked cast lets a checked exception such as IOException leave writeTo without a
     * throws clause, since T is inferred as RuntimeException at the call site.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
