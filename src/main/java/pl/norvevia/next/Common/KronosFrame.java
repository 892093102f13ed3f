/*
 * Holds the header fields and text body of one protocol frame and converts it to and from bytes.
 * FillBytes optionally compresses the body, then optionally encrypts it with VMPC under the
 * caller's key, writes a 24-byte big-endian header and the payload, and stamps two CRCs into the
 * header. ParseHeader reads the header back, checks its CRC and, if it matches, empties the body.
 * Bits 7 and 6 of the version byte flag compression and encryption.
 */
package pl.norvevia.next.Common;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class KronosFrame 
{
	public boolean isEncrypted;
	public boolean isCompressed;
	public byte protocolVersion;
	public GUID frameGUID;
	public byte frameType;
	public byte frameDirection;
	public byte partIndex;
	/**
	 * Only ParseHeader sets this; FillBytes uses its own computed length.
	 */
	public long dataSize;
	public byte headerCRC;
	public byte dataCRC;
	
	private String body;
	
	public KronosFrame()
	{
		isEncrypted = false;
		isCompressed = false;
		protocolVersion = Consts.ProtocolVersion;
		
		frameGUID = new GUID(UUID.randomUUID());
		partIndex = 0;
		dataSize = 0;
		headerCRC = 0;
		dataCRC = 0;
		body = new String("");
	}
	
	public void setBody(String s)
	{
		body = new String(s);
	}
	
	public String getBody()
	{
		return body;
	}
	
	/**
	 * Returns the buffer position after the last byte written, which is offset plus header plus
	 * payload because wrap starts the position at offset; any exception, such as too small a
	 * buffer, yields 0.
	 */
	public int FillBytes(byte[] bodyBuffer, int offset, String key)
			throws IOException {
		
		try
		{
			ByteBuffer bb = ByteBuffer.wrap(bodyBuffer, offset, bodyBuffer.length - offset);
			bb.order(ByteOrder.BIG_ENDIAN);
			
			
			short[] shorts = new short[12];
			
			short realProtocolVersion = protocolVersion;
			int ds = 0;
			
			byte[] compressedBody = new byte[0];
			byte[] bodyBytes = body.getBytes();
			
			if(isCompressed)
			{
				realProtocolVersion = (short)(realProtocolVersion | (1<<7));
				compressedBody = Compressor.Compress(bodyBytes, 0, bodyBytes.length);
			}
			
			byte encryptedBody[] = new byte[ isCompressed ? compressedBody.length : bodyBytes.length ];
			
			// The cipher vector comes only from frameType; in both branches a failed CodeDecode
			// sets ds to 0, so no payload is written though the encrypted flag stays set.
			if(isEncrypted)
			{
				realProtocolVersion = (short)(realProtocolVersion | (1<<6));
				
				if(isCompressed)
				{
					if(VMPC.CodeDecode(key.getBytes(), VMPC.GenerateVectorB(frameType, (short)0x1EA2), compressedBody, encryptedBody))
					{
						ds = encryptedBody.length;
					}
					else
					{
						ds = 0;
					}
				}
				else
				{
					if(VMPC.CodeDecode(key.getBytes(), VMPC.GenerateVectorB(frameType, (short)0x1EA2), bodyBytes, encryptedBody))
					{
						ds = encryptedBody.length;
					}
					else
					{
						ds = 0;
					}
				}
			}
			else
			{
				if(isCompressed)
				{
					ds = compressedBody.length;
				}
				else
				{
					ds = bodyBytes.length;
				}
			}
			
			// Header layout: byte 0 is version and flags, bytes 1-16 are the GUID in AsByteArray
			// order, then type, direction, part index, a two-byte length, header CRC and data CRC.
			shorts[0] = (short)(((realProtocolVersion << 8) & 0xFF00) | (frameGUID.AsShort[3] & 0xFF));
			shorts[1] = (short)(((frameGUID.AsShort[2] & 0xFF) << 8) | (frameGUID.AsShort[1] & 0xFF));
			shorts[2] = (short)(((frameGUID.AsShort[0] & 0xFF) << 8) | (frameGUID.AsShort[5] & 0xFF));
			shorts[3] = (short)(((frameGUID.AsShort[4] & 0xFF) << 8) | (frameGUID.AsShort[7] & 0xFF));
			shorts[4] = (short)(((frameGUID.AsShort[6] & 0xFF) << 8) | (frameGUID.AsShort[8] & 0xFF));
			shorts[5] = (short)(((frameGUID.AsShort[9] & 0xFF) << 8) | (frameGUID.AsShort[10] & 0xFF));
			shorts[6] = (short)(((frameGUID.AsShort[11] & 0xFF) << 8) | (frameGUID.AsShort[12] & 0xFF));
			shorts[7] = (short)(((frameGUID.AsShort[13] & 0xFF) << 8) | (frameGUID.AsShort[14] & 0xFF));
			shorts[8] = (short)(((frameGUID.AsShort[15] & 0xFF) << 8) | (frameType & 0xFF));
			shorts[9] = (short)(((frameDirection & 0xFF) << 8) | (partIndex & 0xFF));
			// The length goes low byte first, e.g. ds 300 (0x012C) is written as 0x2C, 0x01; sizes
			// above 65535 lose their upper bits.
			shorts[10] = (short)(((ds & 0xFF) << 8) | ((ds & 0xFF00) >> 8));
			shorts[11] = 0;
			
			
			for(int i = 0; i < shorts.length; i++) {
				bb.putShort(shorts[i]);
			}
			
			// Must run after the header shorts are written, as it covers those 22 bytes.
			bodyBuffer[offset+22] = Crc.GetCRC(bodyBuffer, offset, 22);
			
			// Copies the payload in big-endian pairs, which keeps byte order, with a single put
			// for an odd last byte; e.g. ds 5 writes two shorts and then byte 4.
			for(int i = 0; i <= ds; i+=2)
			{
				if(ds - i > 1)
				{
					if(isEncrypted)
						bb.putShort((short)(((encryptedBody[i] << 8) & 0xFF00) | (encryptedBody[i + 1] & 0xFF)));
					else if(isCompressed)
						bb.putShort((short)(((compressedBody[i] << 8) & 0xFF00) | (compressedBody[i + 1] & 0xFF)));
					else
						bb.putShort((short)(((bodyBytes[i] << 8) & 0xFF00) | (bodyBytes[i + 1] & 0xFF)));
				}
				else if(ds - i == 1)
				{
					if(isEncrypted)
						bb.put(encryptedBody[i]);
					else if(isCompressed)
						bb.put(compressedBody[i]);
					else
						bb.put(bodyBytes[i]);
				}
				else
				{
					break;
				}
			}
			
			if(ds > 0)
				bodyBuffer[offset + 23] = Crc.GetCRC(bodyBuffer, offset + Consts.KronosFrameHeaderLength, ds);
			return bb.position();
		} catch (Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Expects at least 24 bytes from offset and reverses the FillBytes layout; the length is read
	 * low byte first.
	 */
	public void ParseHeader(byte[] data, int offset, int datalen) throws Exceptions.EGUIDParseException, Exceptions.EFrameAnalyseCRCHeaderException
	{
		ByteBuffer bb = ByteBuffer.wrap(data, offset, data.length - offset);
		bb.order(ByteOrder.BIG_ENDIAN);
		
		short s = bb.getShort();
		
		protocolVersion = (byte)((s >> 8) & 0x3F);
		isCompressed = (s & (1 <<15)) == (1 << 15);
		isEncrypted = (s & (1 << 14)) == (1 << 14);
		
		byte[] frameGUIDarr = new byte[16];
		
		int pos = 0;
		
		frameGUIDarr[pos] = (byte)(s & 0xFF);
		
		pos++;
		
		for(int i = pos; i < 16; i++)
		{
			frameGUIDarr[i] = bb.get();
		}
		
		try
		{
			frameGUID.Parse(frameGUIDarr);
		}
		catch(Exceptions.EGUIDParseException ex)
		{
			throw new Exceptions.EGUIDParseException();
		}
		
		frameType = bb.get();
		frameDirection = bb.get();
		partIndex = bb.get();
		
		int dataSizeLow = bb.get() & 0xFF;
		dataSize = ((bb.get() << 8) & 0xFF00) | (dataSizeLow & 0xFF);
		headerCRC = bb.get();
		
		// Rechecks the same 22 bytes that FillBytes covered; a mismatch throws, but the fields
		// read so far are already overwritten.
		byte computedHeaderCRC = Crc.GetCRC(data, offset, 22);
		
		if(headerCRC != computedHeaderCRC)
		{
			throw new Exceptions.EFrameAnalyseCRCHeaderException();
		}
		
		dataCRC = bb.get();
		
		body = "";
	}
	
	/**
	 * Copies every field; the GUID is reparsed into the clone's own GUID object, so the two frames
	 * do not share AsShort.
	 */
	public KronosFrame Clone()
	{
		KronosFrame k = new KronosFrame();
		k.body = body;
		k.dataCRC = dataCRC;
		k.dataSize = dataSize;
		k.frameDirection = frameDirection;
		k.frameGUID.Parse(frameGUID.Id);
		k.frameType = frameType;
		k.headerCRC = headerCRC;
		k.isCompressed = isCompressed;
		k.isEncrypted = isEncrypted;
		k.partIndex = partIndex;
		k.protocolVersion = protocolVersion;
		
		return k;
	}
	
	public void SaveLog(String source)
	{
		if(Settings.Logging)
		{
			String d = source + ": FT: "+Integer.toString(this.frameType)+", FD: "+Integer.toString(this.frameDirection)+", DS: "+Long.toString(this.dataSize)+"\nBody: "+this.getBody();
			SDLogging.Save("MCC_LOG", d);
		}
	}
	
}
