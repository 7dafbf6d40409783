package eu.belbetra.libs.abclibs.components.algorithms.siphash;

import java.nio.charset.Charset;

public class SipHash {
	public static final byte[] FIXED_KEY = "There's no trick".getBytes(Charset.forName("ASCII"));

	/**
	 * Calculates the SipHash over all the bytes in the buffer
	 * 
	 * @param key
	 *            the key
	 * @param m
	 *            the buffer
	 * @return the SipHash
	 */
	public static long digest(byte[] key, byte[] m) {
		return digest(key, m, 0, m.length);
	}

	/**
	 * Calculates the SipHash over the bytes in the buffer starting from the
	 * given index
	 * 
	 * @param key
	 *            the key
	 * @param m
	 *            the buffer
	 * @param startIndex
	 *            starting offset
	 * @return the SipHash
	 */
	public static long digest(byte[] key, byte[] m, int startIndex) {
		return digest(key, m, startIndex, m.length - startIndex);
	}

	/**
	 * Calculates the SipHash over a specific buffer range
	 * 
	 * @param key
	 *            the key
	 * @param m
	 *            the buffer
	 * @param startIndex
	 *            starting offset
	 * @param count
	 *            bytes to consider from the starting offset
	 * @return the SipHash
	 */
	public static long digest(byte[] key, byte[] m, int startIndex, int count) {
		long tail;
		long v0 = 0x736f6d6570736575L;
		long v1 = 0x646f72616e646f6dL;
		long v2 = 0x6c7967656e657261L;
		long v3 = 0x7465646279746573L;

		long k0 = (key[0] & 0xFFL) | ((key[1] & 0xFFL) << 8) | ((key[2] & 0xFFL) << 16) | ((key[3] & 0xFFL) << 24) | ((key[4] & 0xFFL) << 32)
				| ((key[5] & 0xFFL) << 40) | ((key[6] & 0xFFL) << 48) | ((key[7] & 0xFFL) << 56);

		long k1 = (key[8] & 0xFFL) | ((key[9] & 0xFFL) << 8) | ((key[10] & 0xFFL) << 16) | ((key[11] & 0xFFL) << 24) | ((key[12] & 0xFFL) << 32)
				| ((key[13] & 0xFFL) << 40) | ((key[14] & 0xFFL) << 48) | ((key[15] & 0xFFL) << 56);

		v0 ^= k0;

		v1 ^= k1;

		v2 ^= k0;

		v3 ^= k1;

		int lastBytes = count & 7, blocks = count >> 3;

		for (int c = 0; c < blocks; c++) {
			long mi = (m[startIndex + c * 8] & 0xFFL) | ((m[startIndex + 1 + (c * 8)] & 0xFFL) << 8)
					| ((m[startIndex + 2 + (c * 8)] & 0xFFL) << 16) | ((m[startIndex + 3 + (c * 8)] & 0xFFL) << 24)
					| ((m[startIndex + 4 + (c * 8)] & 0xFFL) << 32) | ((m[startIndex + 5 + (c * 8)] & 0xFFL) << 40)
					| ((m[startIndex + 6 + (c * 8)] & 0xFFL) << 48) | ((m[startIndex + 7 + (c * 8)] & 0xFFL) << 56);

			v3 ^= mi;
			{

				// SIPROUND
				v0 += v1;
				v1 = (v1 << 13) | (v1 >>> (64 - 13));
				v1 = v1 ^ v0;
				v0 = (v0 << 32) | (v0 >>> (64 - 32));

				v2 += v3;
				v3 = (v3 << 16) | (v3 >>> (64 - 16));
				v3 = v3 ^ v2;

				v0 += v3;
				v3 = (v3 << 21) | (v3 >>> (64 - 21));
				v3 = v3 ^ v0;

				v2 += v1;
				v1 = (v1 << 17) | (v1 >>> (64 - 17));
				v1 = v1 ^ v2;
				v2 = (v2 << 32) | (v2 >>> (64 - 32));

				// SIPROUND
				v0 += v1;
				v1 = (v1 << 13) | (v1 >>> (64 - 13));
				v1 = v1 ^ v0;
				v0 = (v0 << 32) | (v0 >>> (64 - 32));

				v2 += v3;
				v3 = (v3 << 16) | (v3 >>> (64 - 16));
				v3 = v3 ^ v2;

				v0 += v3;
				v3 = (v3 << 21) | (v3 >>> (64 - 21));
				v3 = v3 ^ v0;

				v2 += v1;
				v1 = (v1 << 17) | (v1 >>> (64 - 17));
				v1 = v1 ^ v2;
				v2 = (v2 << 32) | (v2 >>> (64 - 32));
			}
			v0 ^= mi;
		}
		tail = (long) (count) << 56;

		// offset of the trailing bytes not filling a whole block
		int base = blocks * 8 + startIndex;

		switch (lastBytes) {
			case 7:
				tail |= (m[base + 6] & 0xFFL) << 48;
			case 6:
				tail |= (m[base + 5] & 0xFFL) << 40;
			case 5:
				tail |= (m[base + 4] & 0xFFL) << 32;
			case 4:
				tail |= (m[base + 3] & 0xFFL) << 24;
			case 3:
				tail |= (m[base + 2] & 0xFFL) << 16;
			case 2:
				tail |= (m[base + 1] & 0xFFL) << 8;
			case 1:
				tail |= m[base] & 0xFFL;
			case 0:
				break;
		}

		v3 ^= tail;

		{

			// SIPROUND
			v0 += v1;
			v1 = (v1 << 13) | (v1 >>> (64 - 13));
			v1 = v1 ^ v0;
			v0 = (v0 << 32) | (v0 >>> (64 - 32));

			v2 += v3;
			v3 = (v3 << 16) | (v3 >>> (64 - 16));
			v3 = v3 ^ v2;

			v0 += v3;
			v3 = (v3 << 21) | (v3 >>> (64 - 21));
			v3 = v3 ^ v0;

			v2 += v1;
			v1 = (v1 << 17) | (v1 >>> (64 - 17));
			v1 = v1 ^ v2;
			v2 = (v2 << 32) | (v2 >>> (64 - 32));

			// SIPROUND
			v0 += v1;
			v1 = (v1 << 13) | (v1 >>> (64 - 13));
			v1 = v1 ^ v0;
			v0 = (v0 << 32) | (v0 >>> (64 - 32));

			v2 += v3;
			v3 = (v3 << 16) | (v3 >>> (64 - 16));
			v3 = v3 ^ v2;

			v0 += v3;
			v3 = (v3 << 21) | (v3 >>> (64 - 21));
			v3 = v3 ^ v0;

			v2 += v1;
			v1 = (v1 << 17) | (v1 >>> (64 - 17));
			v1 = v1 ^ v2;
			v2 = (v2 << 32) | (v2 >>> (64 - 32));
		}
		v0 ^= tail;

		v2 ^= 0xff;

		for (int c = 0; c < 4; c++) {
			// SIPROUND
			v0 += v1;
			v1 = (v1 << 13) | (v1 >>> (64 - 13));
			v1 = v1 ^ v0;
			v0 = (v0 << 32) | (v0 >>> (64 - 32));

			v2 += v3;
			v3 = (v3 << 16) | (v3 >>> (64 - 16));
			v3 = v3 ^ v2;

			v0 += v3;
			v3 = (v3 << 21) | (v3 >>> (64 - 21));
			v3 = v3 ^ v0;

			v2 += v1;
			v1 = (v1 << 17) | (v1 >>> (64 - 17));
			v1 = v1 ^ v2;
			v2 = (v2 << 32) | (v2 >>> (64 - 32));
		}
		return (v0 ^ v1 ^ v2 ^ v3);
	}

	/**
	 * Helper function to convert the 8-byte digest value to bytes array
	 * 
	 * @param l
	 *            the digest
	 * @param result
	 *            the result buffer
	 * @param offset
	 *            the starting offset of the result buffer
	 */
	public static void longToBytes(long l, byte[] result, int offset) {
		result[offset++] = (byte) ((l) & 0xFF);

		result[offset++] = (byte) ((l >>> 8) & 0xFF);

		result[offset++] = (byte) ((l >>> 16) & 0xFF);

		result[offset++] = (byte) ((l >>> 24) & 0xFF);

		result[offset++] = (byte) ((l >>> 32) & 0xFF);

		result[offset++] = (byte) ((l >>> 40) & 0xFF);

		result[offset++] = (byte) ((l >>> 48) & 0xFF);

		result[offset] = (byte) ((l >>> 56) & 0xFF);
	}
}
