/*
 * Checked exception that UploadFile.upload throws when no file server is found or the upload reply
 * is not a success.
 */
package net.quavanex.util.http;

public class UpLoadException extends Exception {

	public UpLoadException() {
		super();
	}

	public UpLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpLoadException(String message) {
		super(message);
	}

	public UpLoadException(Throwable cause) {
		super(cause);
	}

}
