/*
 * Checked exception for download failures, passing its optional message and cause straight to
 * Exception's constructors.
 */
package net.quavanex.util.http;

public class DowloadException extends Exception {

	private static final long serialVersionUID = -2882135208829721877L;

	public DowloadException() {
		super();
	}

	public DowloadException(String message, Throwable cause) {
		super(message, cause);
	}

	public DowloadException(String message) {
		super(message);
	}

	public DowloadException(Throwable cause) {
		super(cause);
	}

}
