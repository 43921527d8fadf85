package cn.trinea.android.common.entity;

/*
 * Stand-in for Trinea's android-common FailedReason (no registry serves it), written from the
 * app's image callbacks: why an image could not be loaded.
 */
public class FailedReason {
	public enum FailedType {
		ERROR_IO, ERROR_OUT_OF_MEMORY, ERROR_UNKNOWN
	}

	private final FailedType failedType;
	private final Throwable cause;

	public FailedReason(FailedType failedType, Throwable cause) {
		this.failedType = failedType;
		this.cause = cause;
	}

	public FailedType getFailedType() {
		return failedType;
	}

	public Throwable getCause() {
		return cause;
	}
}
