/*
 * Checked exception that DownloadFile throws when a download answers with a status other than 200,
 * carrying that code and its status text.
 */
package net.quavanex.util.http;

public class HttpDowloadFile extends Exception {
	private int state;
	private String statusText;

	/**
	 * Only this constructor fills state and statusText; the others leave them at 0 and null.
	 */
	public HttpDowloadFile(int state, String statusText) {
		super();
		this.state = state;
		this.statusText = statusText;
	}

	public HttpDowloadFile() {
		super();
	}

	public HttpDowloadFile(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpDowloadFile(String message) {
		super(message);
	}

	public HttpDowloadFile(Throwable cause) {
		super(cause);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/**
	 * Reports only state and status text, not any message or cause given to the other
	 * constructors.
	 */
	public String toString() {
		return new StringBuilder("Downlaod Fails http state :").append(state).append(" stateText :").append(statusText).toString();
	}
}
