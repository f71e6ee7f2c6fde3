/*
 * Loads images and draws strings, all white in the default font and anchored top-left. Numbered
 * texts come from a table read lazily from a resource.
 */
package dalbelio.hotdog;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Resources
{
	public static final int bottomBarHeight = 20;
	private static final Font font = Font.getDefaultFont();
	/**
	 * Callers use this as the spacing between stacked lines of text.
	 */
	public static final int lineHeight = font.getHeight();
	private static String texts;

	public static final Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (IOException e)
		{
			// A missing or unreadable image becomes an unchecked exception that carries the path.
			throw new RuntimeException(path);
		}
	}

	public static final void drawText(Graphics g, int x, int y, int id)
	{
		drawString(g, text(id), x, y);
	}

	public static final int textWidth(int id)
	{
		return font.stringWidth(text(id));
	}

	public static final void drawNumber(Graphics g, int x, int y, int n)
	{
		drawString(g, String.valueOf(n), x, y);
	}

	private static final void drawString(Graphics g, String s, int x, int y)
	{
		g.setColor(0xFFFFFF);
		g.setFont(font);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// The table, one "id=text" line each, is read once.
	private static final String text(int id)
	{
		if (texts == null)
		{
			// The leading newline lets the first line of the table match the same "\n" + id + "="
			// key as every other line.
			StringBuffer table = new StringBuffer("\n");
			InputStream in = Resources.class.getResourceAsStream("/texts.txt");
			try
			{
				for (int c = in.read(); c != -1; c = in.read())
				{
					// Each byte becomes one char, so only single-byte characters come through as
					// written.
					table.append((char) c);
				}
				in.close();
			}
			catch (IOException e)
			{
				throw new RuntimeException("/texts.txt");
			}
			texts = table.toString();
		}
		// The "=" keeps id 1 from matching the line for 12. For id 266, the key is "\n266=" and
		// the text runs from just after "=" up to the next newline, so every entry, including the
		// last, must end with a newline.
		String key = "\n" + id + "=";
		int start = texts.indexOf(key) + key.length();
		return texts.substring(start, texts.indexOf('\n', start));
	}
}
