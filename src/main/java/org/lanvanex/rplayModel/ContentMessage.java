/*
 * Holds the frame's bytes as given, without copying, for the observers to print.
 */
package org.lanvanex.rplayModel;

/**
 * One frame of the recording: the terminal output to print.
 */
public class ContentMessage {

	public ContentMessage(final byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	private final byte[] content;
}
