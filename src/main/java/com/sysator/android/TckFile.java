package com.sysator.android;

/**
 * A ticket read from a .tck asset: its file name and its text.
 */
final class TckFile {
	private final String name;
	private final String ticket;

	/**
	 * Neither argument is checked; a null is stored as given.
	 */
	TckFile(String name, String ticket) {
		this.name = name;
		this.ticket = ticket;
	}

	String getName() {
		return name;
	}

	String getTicket() {
		return ticket;
	}
}
