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
	
	public int FillBytes(byte[] bodyBuffer, int offset, String pubkey)
			throws IOException {
		
		try
		{
			ByteBuffer bb = ByteBuffer.wrap(bodyBuffer, offset, bodyBuffer.length - offset);
			bb.order(ByteOrder.BIG_ENDIAN);
			
			
			short[] shorts = new short[12];
			
			short realProtocolVersion = (short)protocolVersion;
			int ds = 0;
			
			byte[] tempc = new byte[0];
			byte[] temp = body.getBytes();
			
			if(isCompressed)
			{
				realProtocolVersion = (short)(realProtocolVersion | (short)(1<<7));
				tempc = Compressor.Compress(temp, 0, temp.length);
			}
			
			byte encryptedBody[] = new byte[ isCompressed ? tempc.length : temp.length ];
			
			if(isEncrypted)
			{
				realProtocolVersion = (short)(realProtocolVersion | (short)(1<<6));
				
				if(isCompressed)
				{
					if(VMPC.CodeDecode(pubkey.getBytes(), VMPC.GenerateVectorB((short)frameType, (short)0x1EA2), tempc, encryptedBody))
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
					if(VMPC.CodeDecode(pubkey.getBytes(), VMPC.GenerateVectorB((short)frameType, (short)0x1EA2), temp, encryptedBody))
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
					ds = tempc.length;
				}
				else
				{
					ds = temp.length;
				}
			}
			
			shorts[0] = (short)((short) ((realProtocolVersion << 8) & 0xFF00) | (short)(frameGUID.AsShort[3] & 0xFF));
			shorts[1] = (short)((short)( (int)(frameGUID.AsShort[2] & 0xFF) << 8) | (short)(frameGUID.AsShort[1] & 0xFF));
			shorts[2] = (short)((short)( (int)(frameGUID.AsShort[0] & 0xFF) << 8) | (short)(frameGUID.AsShort[5] & 0xFF));
			shorts[3] = (short)((short)( (int)(frameGUID.AsShort[4] & 0xFF) << 8) | (short)(frameGUID.AsShort[7] & 0xFF));
			shorts[4] = (short)((short)( (int)(frameGUID.AsShort[6] & 0xFF) << 8) | (short)(frameGUID.AsShort[8] & 0xFF));
			shorts[5] = (short)((short)( (int)(frameGUID.AsShort[9] & 0xFF) << 8) | (short)(frameGUID.AsShort[10] & 0xFF));
			shorts[6] = (short)((short)( (int)(frameGUID.AsShort[11] & 0xFF) << 8) | (short)(frameGUID.AsShort[12] & 0xFF));
			shorts[7] = (short)((short)( (int)(frameGUID.AsShort[13] & 0xFF) << 8) | (short)(frameGUID.AsShort[14] & 0xFF));
			shorts[8] = (short)((short)( (int)(frameGUID.AsShort[15] & 0xFF) << 8) | (short)(frameType & 0xFF));
			shorts[9] = (short)((short)( (int)(frameDirection & 0xFF) << 8) | (short)(partIndex & 0xFF));
			shorts[10] = (short)((short)( (int)(ds & 0xFF) << 8 ) | (short)( (int)(ds & 0xFF00) >> 8));
			shorts[11] = 0;
			
			
			for(int i = 0; i < shorts.length; i++) {
				bb.putShort(shorts[i]);
			}
			
			bodyBuffer[offset+22] = Crc.GetCRC(bodyBuffer, offset, 22);
			
			for(int i = 0; i <= (int)ds; i+=2)
			{
				if((int)ds - i > 1)
				{
					if(isEncrypted)
						bb.putShort( (short)((short)((short)(encryptedBody[i] << (short)8) & 0xFF00) | (short)(encryptedBody[i + 1] & 0xFF) ));
					else if(isCompressed)
						bb.putShort( (short)((short)((short)(tempc[i] << (short)8) & 0xFF00) | (short)(tempc[i + 1] & 0xFF) ));
					else
						bb.putShort( (short)((short)((short)(temp[i] << (short)8) & 0xFF00) | (short)(temp[i + 1] & 0xFF) ));
				}
				else if((int)ds - i == 1)
				{
					if(isEncrypted)
						bb.put((byte)encryptedBody[i]);
					else if(isCompressed)
						bb.put((byte)tempc[i]);
					else
						bb.put((byte)temp[i]);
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
		
		String a="";
		
		for(int i = 0; i < 16; i++)
		{
			a += Long.toHexString((short)(frameGUIDarr[i] & 0xFF)) + " ";
		}
		
		try
		{
			frameGUID.Parse(frameGUIDarr);
		}
		catch(Exceptions.EGUIDParseException ex)
		{
			throw new Exceptions.EGUIDParseException();
		}
		
		frameType = (byte)bb.get();
		frameDirection = (byte)bb.get();
		partIndex = (byte)bb.get();
		
		int t = (int)(bb.get() & 0xFF);
		dataSize = (long)(((int)(bb.get() << 8) & 0xFF00) | (t & 0xFF));
		headerCRC = bb.get();
		
		byte pom = Crc.GetCRC(data, offset, 22);
		
		if(headerCRC != pom)
		{
			throw new Exceptions.EFrameAnalyseCRCHeaderException();
		}
		
		dataCRC = bb.get();
		
		body = "";
	}
	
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
