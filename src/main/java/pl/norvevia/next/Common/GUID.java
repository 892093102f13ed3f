/*
 * Keeps a UUID together with its 16 bytes, one per entry of AsShort, and converts between them and
 * a 16-byte wire form. Parse(UUID) fills AsShort in plain big-endian order. AsByteArray emits the
 * first three groups byte-reversed, and Parse(byte[]) reads that same reversed layout. Both parse
 * paths end by refreshing Id and AsShort together.
 */
package pl.norvevia.next.Common;

import java.util.UUID;

import pl.norvevia.next.Communication.CommonFunctions;

public class GUID {
	public UUID Id;
	/**
	 * Each entry holds one byte value in 0..255, with entry 0 being the UUID's most significant
	 * byte; the array stays in step with Id only through the Parse methods.
	 */
	public short AsShort[];
	
	public GUID() {
		this.Id = UUID.randomUUID();
		this.AsShort = new short[16];
		
		for(int i = 0; i < AsShort.length; i++) 
			AsShort[i] = 0;
		this.Parse(this.Id);
	}
	
	public GUID(UUID id) {
		this.AsShort = new short[16];
		this.Parse(id);
	}
	
	/**
	 * Example: for UUID 00112233-4455-6677-8899-aabbccddeeff, AsShort is 00 11 22 ... ff and the
	 * result is 33 22 11 00 55 44 77 66 88 99 aa bb cc dd ee ff.
	 */
	public byte[] AsByteArray() {
		byte[] ret = new byte[16];
		
		for(int i = 8; i < 16; i++)
		{
			ret[i] = (byte)this.AsShort[i];
		}
		// the first three groups go in the byte order that Parse(byte[]) reads
		for(int i = 0; i < 8; i++)
		{
			ret[i] = (byte)this.AsShort[i < 4 ? 3 - i : i ^ 1];
		}
		return ret;
	}
	
	public void Parse(UUID id) {
		this.Id = id;
		
		this.AsShort[3] = (short)((this.Id.getMostSignificantBits() >> 32) & 0xFF);
		this.AsShort[2] = (short)((this.Id.getMostSignificantBits() >> 40) & 0xFF);
		this.AsShort[1] = (short)((this.Id.getMostSignificantBits() >> 48) & 0xFF);
		this.AsShort[0] = (short)((this.Id.getMostSignificantBits() >> 56) & 0xFF);
		this.AsShort[5] = (short)((this.Id.getMostSignificantBits() >> 16) & 0xFF);
		this.AsShort[4] = (short)((this.Id.getMostSignificantBits() >> 24) & 0xFF);
		this.AsShort[7] = (short)((this.Id.getMostSignificantBits() >> 0) & 0xFF);
		this.AsShort[6] = (short)((this.Id.getMostSignificantBits() >> 8) & 0xFF);
		
		
		this.AsShort[8] = (short)((this.Id.getLeastSignificantBits() >> 56) & 0xFF);
		this.AsShort[9] = (short)((this.Id.getLeastSignificantBits() >> 48) & 0xFF);
		this.AsShort[10] = (short)((this.Id.getLeastSignificantBits() >> 40) & 0xFF);
		this.AsShort[11] = (short)((this.Id.getLeastSignificantBits() >> 32) & 0xFF);
		this.AsShort[12] = (short)((this.Id.getLeastSignificantBits() >> 24) & 0xFF);
		this.AsShort[13] = (short)((this.Id.getLeastSignificantBits() >> 16) & 0xFF);
		this.AsShort[14] = (short)((this.Id.getLeastSignificantBits() >> 8) & 0xFF);
		this.AsShort[15] = (short)(this.Id.getLeastSignificantBits() & 0xFF);
	}
	
	/**
	 * Rebuilds the hyphenated text form, reading bytes 0-3, 4-5 and 6-7 each in reverse and the
	 * rest in order, then lets UUID.fromString turn it into bits; input of any length other than
	 * 16 is rejected before indexing.
	 */
	public void Parse(byte[] id) throws Exceptions.EGUIDParseException
	{
		if(id.length != 16)
			throw new Exceptions.EGUIDParseException();
		
		String uuid = new StringBuilder(36)
		   .append(CommonFunctions.ByteToHex(id[3]))
		   .append(CommonFunctions.ByteToHex(id[2]))
		   .append(CommonFunctions.ByteToHex(id[1]))
		   .append(CommonFunctions.ByteToHex(id[0]))
		   .append("-")
		   .append(CommonFunctions.ByteToHex(id[5]))
		   .append(CommonFunctions.ByteToHex(id[4]))
		   .append("-")
		   .append(CommonFunctions.ByteToHex(id[7]))
		   .append(CommonFunctions.ByteToHex(id[6]))
		   .append("-")
		   .append(CommonFunctions.ByteToHex(id[8]))
		   .append(CommonFunctions.ByteToHex(id[9]))
		   .append("-")
		   .append(CommonFunctions.ByteToHex(id[10]))
		   .append(CommonFunctions.ByteToHex(id[11]))
		   .append(CommonFunctions.ByteToHex(id[12]))
		   .append(CommonFunctions.ByteToHex(id[13]))
		   .append(CommonFunctions.ByteToHex(id[14]))
		   .append(CommonFunctions.ByteToHex(id[15]))
		   .toString();
		
		this.Id = UUID.fromString(uuid);
		this.Parse(this.Id);
	}
	
}
