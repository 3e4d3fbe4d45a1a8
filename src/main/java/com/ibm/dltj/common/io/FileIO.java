package com.ibm.dltj.common.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <pre>
 * Binary and text file IO services
 * </pre>
 */
public abstract class FileIO {

    /**
     * <pre>
     * Extension for dictionary files
     * </pre>
     */
    public static final String SUFFIX_DIC = ".dic";

    /**
     * Carriage return followed by line feed; neither half alone matches LINE_SEPARATOR_PATTERN.
     */
    public static final String DEFAULT_LINE_SEPARATOR = "\r\n";

    /**
     * <pre>
     * Matches a lone "\r" or a lone "\n" as line separator
     * </pre>
     */
    public static final String LINE_SEPARATOR_PATTERN = "(\r(?!\n))|((?<!\r)\n)";

    /**
     * <pre>
     * Read the whole content behind a URI, either a local file or a URL connection
     * </pre>
     */
    public static byte[] readFully(URI uri) throws IOException {
        BufferedInputStream   istream = null;
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                File f = new File(uri);
                istream = new BufferedInputStream(new FileInputStream(f));
                // The array is sized from the file length before reading;
                // DataInputStream.readFully throws EOFException if the file then yields fewer
                // bytes.
                byte[] result = new byte[(int)f.length()];
                new DataInputStream(istream).readFully(result,0,result.length);
                return result;
            } else {
                URLConnection connection = uri.toURL().openConnection();
                // URLConnection accepts this setting only before it connects, so it must stay
                // ahead of getInputStream.
                if (connection.getUseCaches()) connection.setUseCaches(false);
                int contentLength = connection.getContentLength();
                istream = new BufferedInputStream(connection.getInputStream());
                // getContentLength returns -1 when the length is unknown; 0 also takes the
                // read-to-end path.
                if (contentLength > 0) {
                    byte[] result = new byte[contentLength];
                    int nRead = 0;
                    while (nRead < result.length) {
                        int n = istream.read(result,nRead,result.length - nRead);
                        if (n < 0) break;
                        nRead += n;
                    }
                    assert nRead == contentLength;
                    return result;
                } else {
                    // content length unknown: read until end of stream
                    return readFully(istream);
                }
            }
        } finally {
            // Runs on success and on exception, closing the underlying file or connection stream
            // with it.
            if (istream != null) {
                istream.close();
            }
        }
    }

    /**
     * <pre>
     * Read an InputStream up to its end
     * </pre>
     */
    public static byte[] readFully(InputStream istream) throws IOException {
        // Each fragment is kept with its filled count because a read may fill it only partly;
        // reads of 102400 and 30720 bytes give a 133120 byte result.
        List<byte[]>  frags = new ArrayList<byte[]>();
        List<Integer> bytes = new ArrayList<Integer>();
        int nTotal = 0;
        while (true) {
            byte[] frag = new byte[100*1024];
            int i = istream.read(frag,0,frag.length);
            // A read of zero bytes retries with a fresh buffer.
            if (i == 0) continue;
            if (i < 0)  break;
            frags.add(frag);
            bytes.add(i);
            nTotal += i;
        }
        byte[] result = new byte[nTotal];
        int iOffset = 0;
        for (int j=0; j<frags.size(); j++) {
            byte[] frag = frags.get(j);
            int n = bytes.get(j);
            System.arraycopy(frag, 0, result, iOffset, n);
            iOffset += n;
        }
        assert iOffset == nTotal;
        return result;
    }

    /**
     * <pre>
     * Find an entry in an ZipInputStream
     * </pre>
     */
    public static boolean seek(ZipInputStream zstream, String entryName) throws IOException {
        ZipEntry entry;
        // On a match the stream is left at that entry's data; on false every remaining entry has
        // been consumed.
        while ((entry = zstream.getNextEntry()) != null) {
            if (entryName.equals(entry.getName())) return true;
        }
        return false;
    }

}
