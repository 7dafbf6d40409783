package eu.belbetra.libs.abclibs.components.common;

public enum Srv2CliResponseType {
	/**
	 * Signals that the call succeeded
	 */
	OK((byte) 0x00),
	/**
	 * Signals that authentication has failed
	 */
	ERR_AUTH_FAILED((byte) 0xFF),
	/**
	 * Signals that the service does not exist
	 */
	ERR_UNKNOWN_SERVICE((byte) 0xFE),
	/**
	 * Signals that the version is not valid
	 */
	ERR_INVALID_VERSION((byte) 0xFD);

	private final byte code;

	private Srv2CliResponseType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static Srv2CliResponseType decode(byte code) {
		for (Srv2CliResponseType t : values()) {
			if (t.getCode() == code) {
				return t;
			}
		}
		return null;
	}
}
