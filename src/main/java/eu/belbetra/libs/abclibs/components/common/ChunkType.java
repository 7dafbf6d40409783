package eu.belbetra.libs.abclibs.components.common;

/**
 * Enumerates the different chunk types used in client-server communication
 */
public enum ChunkType {
	CHUNK_FULL_LENGTH((byte) 0), // full size chunk
	CHUNK_PARTIAL((byte) 1), // partial size chunk
	CHUNK_COMPRESSED((byte) 2), // chunk containing the compressed array of bytes
	CHUNK_EXCEPTION((byte) 3), // Exception chunk
	CHUNK_COMPRESSED_EXCEPTION((byte) 4), // Compressed exception chunk
	CHUNK_END((byte) (-1)); // End of communication;

	private final byte header;

	private ChunkType(byte header) {
		this.header = header;
	}

	public byte getHeader() {
		return header;
	}

	public static ChunkType decode(byte header) {
		for (ChunkType chunkType : ChunkType.values()) {
			if (chunkType.getHeader() == header) {
				return chunkType;
			}
		}
		return null;
	}
}
