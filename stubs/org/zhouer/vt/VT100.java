/*
 * Decodes incoming bytes with the chosen charset, carrying an incomplete trailing sequence to the
 * next call, and feeds each character through text, ESC, CSI and OSC modes onto an 80x24 grid. It
 * then redraws the grid into the shared image, which paintComponent copies out. setEncoding must
 * come before printchars, since the decoder starts null.
 */
package org.zhouer.vt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

import javax.swing.JComponent;

import org.zhouer.utils.Convertor;
import org.zhouer.zterm.Resource;

/**
 * Stand-in for a terminal emulator: a plain monochrome 80x24 screen drawn into the given image.
 * It moves the cursor and erases as the CSI sequences H, f, A, B, C, D, J and K say, and drops
 * every other CSI and OSC sequence.
 */
@SuppressWarnings("serial")
public class VT100 extends JComponent {

	public VT100(final Resource resource, final Convertor convertor, final BufferedImage image) {
		this.image = image;
		// The font is four fifths of a row's height: a 480-pixel-high image gives 20-pixel rows
		// and a 16-point font.
		font = new Font(Font.MONOSPACED, Font.PLAIN, image.getHeight() / ROWS * 4 / 5);
		Arrays.fill(screen, ' ');
	}

	public synchronized void setEncoding(final String encoding) {
		decoder = Charset.forName(encoding).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * Decodes bytes, keeping a character cut at the end for the next call, runs them on the
	 * screen and draws it.
	 */
	public synchronized void printchars(final byte[] bytes) {
		final ByteBuffer in = ByteBuffer.allocate(pending.length + bytes.length).put(pending).put(bytes).flip();
		final CharBuffer out = CharBuffer.allocate(in.remaining());
		decoder.decode(in, out, false);
		pending = new byte[in.remaining()];
		in.get(pending);
		for (out.flip(); out.hasRemaining();) {
			put(out.get());
		}
		draw();
		repaint();
	}

	protected synchronized void paintComponent(final Graphics g) {
		g.drawImage(image, 0, 0, null);
	}

	private void put(final char c) {
		if (mode == CSI) {
			if (c >= '@' && c <= '~') {
				csi(c, parameters.toString());
				mode = TEXT;
			} else {
				parameters.append(c);
			}
		} else if (mode == OSC || mode == OSC_ESC) {
			mode = c == 7 || mode == OSC_ESC && c == '\\' ? TEXT : c == 27 ? OSC_ESC : OSC;
		} else if (mode == ESC) {
			parameters.setLength(0);
			mode = c == '[' ? CSI : c == ']' ? OSC : c >= ' ' && c < '0' ? ESC : TEXT;
		} else if (c == 27) {
			mode = ESC;
		} else if (c == '\r') {
			column = 0;
		} else if (c == '\n') {
			lineFeed();
		} else if (c == '\b') {
			column = Math.max(0, column - 1);
		} else if (c == '\t') {
			column = Math.min(COLUMNS - 1, column / 8 * 8 + 8);
		} else if (c >= ' ') {
			if (column == COLUMNS) {
				column = 0;
				lineFeed();
			}
			screen[row * COLUMNS + column++] = c;
		}
	}

	private void lineFeed() {
		if (row < ROWS - 1) {
			row++;
		} else {
			System.arraycopy(screen, COLUMNS, screen, 0, (ROWS - 1) * COLUMNS);
			Arrays.fill(screen, (ROWS - 1) * COLUMNS, ROWS * COLUMNS, ' ');
		}
	}

	private void csi(final char command, final String text) {
		if (!text.matches("[0-9;]*")) {
			return;
		}
		final String[] values = text.split(";");
		final int first = values[0].isEmpty() ? 0 : Integer.parseInt(values[0]);
		final int count = Math.max(1, first);
		final int at = row * COLUMNS + Math.min(column, COLUMNS - 1);
		final int line = row * COLUMNS;
		switch (command) {
		case 'H':
		case 'f':
			row = count - 1;
			column = values.length < 2 || values[1].isEmpty() ? 0 : Integer.parseInt(values[1]) - 1;
			break;
		case 'A':
			row -= count;
			break;
		case 'B':
			row += count;
			break;
		case 'C':
			column += count;
			break;
		case 'D':
			column = Math.min(column, COLUMNS - 1) - count;
			break;
		case 'J':
			Arrays.fill(screen, first == 0 ? at : 0, first == 1 ? at + 1 : screen.length, ' ');
			break;
		case 'K':
			Arrays.fill(screen, first == 0 ? at : line, first == 1 ? at + 1 : line + COLUMNS, ' ');
			break;
		default:
			break;
		}
		row = Math.max(0, Math.min(ROWS - 1, row));
		column = Math.max(0, Math.min(COLUMNS - 1, column));
	}

	private void draw() {
		final Graphics2D g = image.createGraphics();
		final int width = image.getWidth() / COLUMNS;
		final int height = image.getHeight() / ROWS;
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.LIGHT_GRAY);
		g.setFont(font);
		for (int i = 0; i < screen.length; i++) {
			if (screen[i] != ' ') {
				g.drawString(String.valueOf(screen[i]), i % COLUMNS * width, i / COLUMNS * height + height * 4 / 5);
			}
		}
		g.dispose();
	}

	private static final int COLUMNS = 80;
	private static final int ROWS = 24;
	private static final int TEXT = 0;
	private static final int ESC = 1;
	private static final int CSI = 2;
	private static final int OSC = 3;
	private static final int OSC_ESC = 4;

	private final BufferedImage image;
	private final Font font;
	private final char[] screen = new char[COLUMNS * ROWS];
	private final StringBuilder parameters = new StringBuilder();
	private CharsetDecoder decoder;
	private byte[] pending = new byte[0];
	private int mode = TEXT;
	private int row;
	private int column;
}
