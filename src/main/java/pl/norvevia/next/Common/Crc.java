/*
 * Computes an 8-bit checksum over the bytes of Data up to offset + count, with the end clipped to
 * the array length. Each byte is fed in least significant bit first.
 */
package pl.norvevia.next.Common;

public class Crc
{
    public static byte GetCRC(byte[] Data, int offset, int count)
    {
        short tCrc = 0;
        short test;
        int dataCount = 0;

        // The end is clipped to the array length; with a length of 10, offset 4 and count 10, the
        // loop stops at index 10 instead of 14.
        int end = (offset + count);
        if (end > Data.length) end = Data.length;

        for (; dataCount < end; dataCount++)
        {
            test = (short)(Data[dataCount] & 0xff);
            for (int i = 0; i < 8; i++)
            {
                // When the data bit differs from the checksum's low bit, feedback is applied. The
                // next two lines work out to `(crc >> 1) ^ 0x8C`, because after the shift the top
                // bit is always 0, so ORing in 0x80 is the same as XORing it.
                if (((test ^ tCrc) & 0x01) == 0x01)
                {
                    tCrc = (short)((tCrc ^ 0x18) >> 1); // polinom = 0x18
                    tCrc = (short)((tCrc | 0x80) & 0xff);
                }
                else
                {
                    // When the bits match, the checksum is only shifted right by one.
                    tCrc = (short)((tCrc >> 1) & 0xff);
                }
                // Moves to the next data bit, least significant first.
                test = (short)((test >> 1) & 0xff);
            }
        }
        // Only the low 8 bits are returned, as a signed byte; for example, 0xA5 comes back as -91.
        return (byte)tCrc;
    }
}
