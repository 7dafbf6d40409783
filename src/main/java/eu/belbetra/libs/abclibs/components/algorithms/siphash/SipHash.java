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

		long k0 = key[0] | ((long) key[1] << 8) | ((long) key[2] << 16) | ((long) key[3] << 24) | ((long) key[4] << 32)
				| ((long) key[5] << 40) | ((long) key[6] << 48) | ((long) key[7] << 56);

		long k1 = key[8] | ((long) key[9] << 8) | ((long) key[10] << 16) | ((long) key[11] << 24) | ((long) key[12] << 32)
				| ((long) key[13] << 40) | ((long) key[14] << 48) | ((long) key[15] << 56);

		v0 ^= k0;

		v1 ^= k1;

		v2 ^= k0;

		v3 ^= k1;

		int lastBytes = count & 7, blocks = count >> 3;

		for (int c = 0; c < blocks; c++) {
			long mi = m[startIndex + c * 8] | ((long) m[startIndex + 1 + (c * 8)] << 8)
					| ((long) m[startIndex + 2 + (c * 8)] << 16) | ((long) m[startIndex + 3 + (c * 8)] << 24)
					| ((long) m[startIndex + 4 + (c * 8)] << 32) | ((long) m[startIndex + 5 + (c * 8)] << 40)
					| ((long) m[startIndex + 6 + (c * 8)] << 48) | ((long) m[startIndex + 7 + (c * 8)] << 56);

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
				tail |= (long) m[base + 6] << 48;
			case 6:
				tail |= (long) m[base + 5] << 40;
			case 5:
				tail |= (long) m[base + 4] << 32;
			case 4:
				tail |= (long) m[base + 3] << 24;
			case 3:
				tail |= (long) m[base + 2] << 16;
			case 2:
				tail |= (long) m[base + 1] << 8;
			case 1:
				tail |= m[base];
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
