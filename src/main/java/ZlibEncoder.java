import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//>>>>>>>>>>
/**
 * ZLIB encoder
 */
final class ZlibEncoder
{
	//>>>>>>>>>>
	/**
	 * Wrap bytearray in zlib format using uncompressed stored blocks
	 * @param uncompressed
	 * @return Zlib data
	 */
	public static byte[] zlibCompress(byte[] uncompressed) throws IOException {
		// Capacity is the data plus 2 header bytes and 4 checksum bytes, plus 5 header bytes per
		// full 32000-byte block.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(uncompressed.length + 6 + 5 * (uncompressed.length / 32000));
		DataOutputStream dos = new DataOutputStream(baos);
		// CMF 8 is deflate with a 256-byte window. FLG 29 makes 8*256+29 = 2077 = 31*67, which the
		// zlib header check requires.
		dos.writeByte(8);
		dos.writeByte(29);
		int pos;
		// Stored blocks hold at most 65535 bytes. Chunks of 32000 stay under that, and the rest
		// goes in the final block. Empty input gives one final block of length 0.
		for (pos = 0; uncompressed.length - pos > 32000; pos += 32000) {
			writeStoredBlock(dos, false, uncompressed, pos, (char) 32000);
		}
		writeStoredBlock(dos, true, uncompressed, pos, (char) (uncompressed.length - pos));
		dos.writeInt(adler32(uncompressed));
		return baos.toByteArray();
	}

	//>>>>>>>>>>
	/**
	 * Write uncompressed block
	 * @param dos
	 * @param last
	 * @param data
	 * @param start
	 * @param length
	 */
	private static void writeStoredBlock(DataOutputStream dos,
	    boolean last, byte[] data, int start, char length) throws IOException {
		// The first byte sets BFINAL and stored type 00. Then comes LEN little-endian, followed by
		// its ones' complement NLEN.
		dos.writeByte((byte) (last ? 1 : 0));
		dos.writeByte((byte) length);
		dos.writeByte((byte) ((length >> 8)&0xFF));
		dos.writeByte((byte) (~length));
		dos.writeByte((byte) ((~length >> 8)&0xFF));
		dos.write(data, start, length);
	}

	//>>>>>>>>>>
	/**
	 * Calculate adler32 checksum
	 * @param uncompressed
	 * @return Checksum
	 */
	private static int adler32(byte[] uncompressed) {
		int adl_a = 1, adl_b = 0;
		for (int i = 0; i < uncompressed.length; i++) {
			int value = uncompressed[i];
			if (value < 0) {
				value += 256;
			}
			// 65521 is the Adler-32 modulus. Reducing after each byte keeps both sums well inside
			// int range.
			adl_a = (adl_a + value)%65521; //  0fff1
			adl_b = (adl_b + adl_a)%65521;
		}
		return (adl_b << 16) + adl_a;
	}
}//ZlibEncoder
