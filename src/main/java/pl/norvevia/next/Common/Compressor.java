/*
 * Compresses and decompresses a slice of a byte array in zlib format with `Deflater` and
 * `Inflater`. Output is collected through a 1024-byte buffer into a stream presized to the input
 * length. Each call creates its own engine and frees its native memory with `end()`.
 */
package pl.norvevia.next.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compressor
{
    /**
     * Compresses `data[offset, offset + count)` at the default level. Calling `finish()` before
     * the loop makes `deflate` keep producing output until all input, including the stream
     * trailer, has been emitted.
     */
    public static byte[] Compress(byte[] data, int offset, int count) throws IOException
    {
        Deflater compressorDeflate = new Deflater();
        compressorDeflate.setInput(data, offset, count);
        compressorDeflate.finish();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(count);
        byte[] buffer = new byte[1024];
        while(!compressorDeflate.finished()) {
            int compressOutputDataLength = compressorDeflate.deflate(buffer, 0, buffer.length);
            byteArrayOutputStream.write(buffer, 0, compressOutputDataLength);
        }
        byteArrayOutputStream.close();
        compressorDeflate.end();
        return byteArrayOutputStream.toByteArray();
    }
    /**
     * Inflates in 1024-byte chunks until the stream's end marker; corrupt or truncated input, or
     * input that needs a preset dictionary, throws DataFormatException.
     */
    public static byte[] Decompress(byte[] data, int offset, int count) throws IOException, DataFormatException
    {
        Inflater decompressorInflate = new Inflater();
        decompressorInflate.setInput(data, offset, count);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(count);
        byte[] buffer = new byte[1024];
        try {
        while(!decompressorInflate.finished())
        {
            int i = decompressorInflate.inflate(buffer);
            // Without this check, truncated input would loop forever: `inflate` keeps returning 0
            // while `finished()` stays false.
            if (i == 0 && (decompressorInflate.needsInput() || decompressorInflate.needsDictionary()))
                throw new DataFormatException("Compressed data incomplete");
            outputStream.write(buffer, 0, i);
        }
        } finally {
            // The `finally` frees the native inflater memory even when a `DataFormatException` is
            // thrown.
            decompressorInflate.end();
        }
        outputStream.close();
        return outputStream.toByteArray();
    }
}
