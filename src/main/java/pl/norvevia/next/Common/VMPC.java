/*
 * Derives a 16-byte vector from a frame type and a start value, and runs a keyed stream cipher
 * over a byte array. CodeDecode builds a 256-entry permutation from the key and then from the
 * vector, and XORs each input byte with a keystream byte drawn from it. Since the keystream
 * depends only on key and vector, the same call encrypts and decrypts.
 */
package pl.norvevia.next.Common;

public class VMPC {
	/**
	 * Stage (1 key, 2 vector, 3 output) and step index of the latest run; being static, they are
	 * shared by every call.
	 */
	static int stage;
	static int position;
	/**
	 * Each step rotates type left and sK right within 16 bits and keeps the low byte of their XOR;
	 * e.g. type 1 and 0x1EA2 give 0x0002 ^ 0x0F51, so the first byte is 0x53.
	 */
	public static byte[] GenerateVectorB(short frameType, short KronosStartVector)
	{
		byte[] vector = new byte[16];
		int sK = KronosStartVector;
		int type = frameType;

		for(int i = 0; i < vector.length; i++)
		{
			type = ((type << 1) | ((0x8000 & type) >> 15)) & 0xFFFF;
			sK = ((sK >> 1) | ((sK & 0x0001) << 15)) & 0xFFFF;
			vector[i] = (byte) (type ^ sK);
		}

		return vector;
	}

    /**
     * Output must hold Input.length bytes; an empty key or vector, or a short output, ends in an
     * exception and returns false, possibly after partial output. Empty input returns true with
     * Output untouched.
     */
    public static Boolean CodeDecode(byte[] Key, byte[] VecB, byte[] Input, byte[] Output)
    {
       Boolean Result = true;

       try
       {
    	   short[] KeySchedule = new short[256];
           int KeyLen = Key.length;
           int VecLen = VecB.length;
           int InputLen = Input.length;

           if (InputLen > 0)
           {
               int I, t;
               short j, s, k;

               int KeyIndex = 0, VecIndex = 0;

               // KSA
               I = 0;
               do {
                   KeySchedule[I] = (short) I;
                   I++;
               } while (I != 256);

               j = 0;
               // Runs 768 steps, three passes over the permutation, cycling through the key bytes.
               for (I = 0; I <= 767; I++)
               {
            	   stage = 1;
            	   position = I;
                   t = I % 256;
                   j = (short) (KeySchedule[(j + KeySchedule[t] + (Key[KeyIndex] & 0x000000FF)) % 256] & 0x000000FF);
                   k = KeySchedule[t];
                   KeySchedule[t] = KeySchedule[j];
                   KeySchedule[j] = (short) (k & 0x000000FF);
                   KeyIndex = ((KeyIndex + 1) % KeyLen);
               }

               // KSA - IV
               for (I = 0; I <= 767; I++)
               {
            	   stage = 2;
            	   position = I;
                   t = I % 256;
                   j = (short) (KeySchedule[(j + KeySchedule[t] + (VecB[VecIndex] & 0x000000FF)) % 256 & 0x000000FF] & 0x000000FF);
                   k = KeySchedule[t];
                   KeySchedule[t] = KeySchedule[j];
                   KeySchedule[j] = (short) (k & 0x000000FF);
                   VecIndex = ((VecIndex + 1) % VecLen);
               }

               // PRGA - PT OR CT
               k = 0;
               for (I = 0; I < InputLen; I++)
               {
            	   stage = 3;
            	   position = I;
                   j = (short) (KeySchedule[(j + KeySchedule[k]) % 256] & 0x000000FF);

                   Output[I] = (byte) ((Input[I] ^ KeySchedule[(KeySchedule[KeySchedule[j]] + 1) % 256]) & 0x000000FF);
                   s = (short) (KeySchedule[k] & 0x000000FF);
                   KeySchedule[k] = (short) (KeySchedule[j] & 0x000000FF);
                   KeySchedule[j] = (short) (s & 0x000000FF);
                   k = (short) (k + 1);
                   if (k > 255) { k = 0; }

               }

           }
       }
       catch(Exception ex)
       {
           Result = false;
       }

       return Result;
    }

}
