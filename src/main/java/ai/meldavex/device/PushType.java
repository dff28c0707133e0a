package ai.meldavex.device;

/**
 * The push service a device's token belongs to; {@link #getValue()} is what the device info sends
 * as "pushType".
 */
public enum PushType {
	/**
	 * The number is what goes out, so it must stay fixed when constants are added or reordered.
	 */
	FIREBASE(1);

	private final int value;

	PushType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
