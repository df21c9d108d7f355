import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

//>>>>>>>>>>
/**
 * PNG encoder
 */
final class ImageEncoder
{
	/**
	 * CRC-32 lookup table for the reflected polynomial 0xEDB88320, the checksum that PNG chunks
	 * carry.
	 */
	private static final int[] crcTable = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = ((c & 1) != 0) ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			crcTable[n] = c;
		}
	}

	//>>>>>>>>>>
	/**
	 * Encode image as PNG (8 bits per channel, no filter, stored zlib blocks)
	 * @param image Image to encode
	 * @param alpha RGB with alpha if true, else RGB
	 * @return PNG as bytearray, null if it could not be written
	 */
	public static byte[] encode(Image image, boolean alpha) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] row = new int[width];
		// Each row holds one filter byte plus 3 or 4 bytes per pixel; for example, 120x100 with
		// alpha gives (480 + 1) * 100 = 48100 bytes.
		byte[] raw = new byte[(width * (alpha ? 4 : 3) + 1) * height];
		int pos = 0;
		for (int y = 0; y < height; y++) {
			image.getRGB(row, 0, width, 0, y, width, 1);
			// filter byte 0: the scanline is stored as it is
			raw[pos++] = 0;
			for (int x = 0; x < width; x++) {
				// getRGB gives 0xAARRGGBB, but PNG stores red, green, blue and then alpha.
				raw[pos++] = (byte) (row[x] >> 16);
				raw[pos++] = (byte) (row[x] >> 8);
				raw[pos++] = (byte) row[x];
				if (alpha) raw[pos++] = (byte) (row[x] >> 24);
			}
		}
		try {
			ByteArrayOutputStream header = new ByteArrayOutputStream(13);
			DataOutputStream hos = new DataOutputStream(header);
			hos.writeInt(width);
			hos.writeInt(height);
			// bit depth 8, colour type 6 (RGBA) or 2 (RGB), compression, filter and interlace 0
			hos.write(new byte[] {8, (byte) (alpha ? 6 : 2), 0, 0, 0});
			ByteArrayOutputStream baos = new ByteArrayOutputStream(raw.length + 100);
			DataOutputStream dos = new DataOutputStream(baos);
			// The fixed 8-byte PNG signature must come before the first chunk.
			dos.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
			writeChunk(dos, "IHDR", header.toByteArray());
			writeChunk(dos, "IDAT", ZlibEncoder.zlibCompress(raw));
			writeChunk(dos, "IEND", new byte[0]);
			return baos.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
	}

	//>>>>>>>>>>
	/**
	 * Write chunk: length, type, data and CRC-32 of type and data
	 */
	private static void writeChunk(DataOutputStream dos, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes();
		dos.writeInt(data.length);
		dos.write(name);
		dos.write(data);
		// The CRC starts at all ones and is inverted at the end; it covers type and data, never
		// the length.
		dos.writeInt(~crc(crc(0xFFFFFFFF, name), data));
	}

	//>>>>>>>>>>
	/**
	 * Continue CRC-32 over bytes
	 */
	private static int crc(int c, byte[] buf) {
		for (int i = 0; i < buf.length; i++) {
			// Masking to 0xFF drops the sign that a negative byte brings into the xor.
			c = crcTable[(c ^ buf[i]) & 0xFF] ^ (c >>> 8);
		}
		return c;
	}
}//ImageEncoder
