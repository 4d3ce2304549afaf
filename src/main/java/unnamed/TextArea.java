package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class TextArea extends Widget {
	private int lineCount = 1;

	private Font font = null;

	public int lineHeight;

	private Vector items;

	private int lineSpacing = 0;

	private int paddingX;

	private int paddingY;

	private int minWidth;

	private int minHeight;

	private Point cursor;

	private boolean needsLayout = true;

	static {
		MultiME.classLoaded("bi");
	}

	public TextArea(Component parent) {
		super(parent);
		paddingX = 4;
		paddingY = 4;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		items = new Vector();
	}

	public final boolean handleKey(int key) {
		if (keyListener != null) {
			if (keyListener.handleSendKey(key))
				return true;
		}
		return false;
	}

	public final boolean handleKeyRelease(int key) {
		if (keyListener != null) {
			if (keyListener.onKeyRelease())
				return true;
		}
		return false;
	}

	public final void setBounds(int x, int y, int width, int height) {
		needsLayout = true;
		super.setBounds(x, y, width, height);
	}

	public final boolean updateSize() {
		int oldContentWidth = contentWidth;
		int oldContentHeight = contentHeight;
		contentWidth = width;
		if (contentWidth <= 16) {
			return true;
		}
		scrollStep = 2 * (lineHeight + lineSpacing);
		Point newcursor = cursor;
		if (needsLayout) {
			lineCount = 1;
			newcursor = new Point(0, 0);
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i) instanceof StringBuffer)
					layoutText((StringBuffer) items.elementAt(i), newcursor);
				else if (items.elementAt(i) instanceof Image)
					layoutImage((Image) items.elementAt(i), newcursor);
			}
			needsLayout = false;
		}
		cursor = newcursor;
		contentHeight = lineCount * (lineHeight + lineSpacing) + 2 * paddingY;
		if (minHeight > contentHeight)
			contentHeight = minHeight;
		if (minWidth > contentWidth)
			contentWidth = minWidth;
		if (oldContentWidth == contentWidth && oldContentHeight == contentHeight)
			return false;
		return true;
	}

	// The first two chars of a text item hold its color. Line breaks are
	// marked in place: '\0' replaces a wrapping space, '\u0001' is a forced
	// break; both are undone and recomputed on each layout.
	private void layoutText(StringBuffer stringbuffer, Point cursor) {
		char currentChar = 0;
		int lastWhitespace = -1;
		int currentWidth = cursor.x + this.paddingX * 2;
		for (int i = 2; i < stringbuffer.length(); i++) {
			currentChar = stringbuffer.charAt(i);
			if (currentChar == 0) {
				stringbuffer.setCharAt(i, ' ');
				currentChar = ' ';
			} else if (currentChar == 1) {
				stringbuffer.deleteCharAt(i);
				currentChar = stringbuffer.charAt(i);
			}
			if (currentChar == ' ') {
				lastWhitespace = i;
			}
			if (currentChar == '\n') {
				lastWhitespace = -1;
				lineCount++;
				cursor.x = 0;
				currentWidth = this.paddingX * 2;
			} else {
				if ((currentWidth += font.charWidth(currentChar)) > contentWidth) {
					if (lastWhitespace == -1) {
						if (cursor.x != 0) {
							stringbuffer.insert(2, '\u0001');
							i = 2;
						} else {
							stringbuffer.insert(i, '\u0001');
						}
					} else {
						stringbuffer.setCharAt(lastWhitespace, '\0');
						i = lastWhitespace;
					}
					currentWidth = this.paddingX * 2;
					lastWhitespace = -1;
					cursor.x = 0;
					lineCount++;
				}
			}
		}
		cursor.x = currentWidth - 2 * this.paddingX;
	}

	private void layoutImage(Image image, Point cursor) {
		if (cursor.x + image.getWidth() + this.paddingX * 2 > contentWidth) {
			lineCount++;
			cursor.x = 0;
		}
		cursor.x += image.getWidth() + 1;
	}

	private void drawImage(Graphics g, Image image, Point cursor) {
		int bottom = y + height;
		if (cursor.x + image.getWidth() + this.paddingX * 2 > contentWidth) {
			cursor.y += lineHeight + lineSpacing;
			cursor.x = 0;
		}
		if (cursor.y + lineHeight > y && cursor.y < bottom) {
			g.drawImage(image, screenX + cursor.x + this.paddingX, cursor.y
					+ lineHeight / 2, Graphics.VCENTER | Graphics.LEFT);
		}
		cursor.x += image.getWidth() + 1;
	}

	private void drawText(Graphics g, StringBuffer stringbuffer, Point cursor) {
		g.setColor((stringbuffer.charAt(0) << 8) + stringbuffer.charAt(1));
		char[] textBuffer = null;
		int start = 2;
		int bottom = y + height;
		for (int i = 2; i < stringbuffer.length(); i++) {
			if (stringbuffer.charAt(i) == '\n'
					|| stringbuffer.charAt(i) == '\0'
					|| stringbuffer.charAt(i) == '\1') {
				textBuffer = new char[i - start];
				stringbuffer.getChars(start, i, textBuffer, 0);
				if (cursor.y + lineHeight > y && cursor.y < bottom) {
					g.drawString(new String(textBuffer), screenX + cursor.x
							+ this.paddingX, cursor.y + lineHeight, Graphics.BOTTOM
							| Graphics.LEFT);
				}
				cursor.y += lineHeight + lineSpacing;
				cursor.x = 0;
				start = i + 1;
				if (i == stringbuffer.length() - 1) {
					textBuffer = new char[0];
					cursor.x = -1;
				}
			}
		}
		if (start < stringbuffer.length()) {
			textBuffer = new char[stringbuffer.length() - start];
			stringbuffer.getChars(start, stringbuffer.length(), textBuffer, 0);
			if (cursor.y + lineHeight > y && cursor.y < bottom)
				g.drawString(new String(textBuffer), screenX + cursor.x
						+ this.paddingX, cursor.y + lineHeight, Graphics.BOTTOM
						| Graphics.LEFT);
		}
		// An empty text item leaves no buffer.
		if (textBuffer != null)
			cursor.x += font.charsWidth(textBuffer, 0, textBuffer.length);
	}

	public final void paint(Graphics g) {
		if (!visible)
			return;
		// The text starts at screenX and is wrapped to the width, so the clip reaches as far right.
		g.setClip(x, y, screenX - x + width, height);
		if (attached)
			AppUi.drawHighlight(g, screenX, screenY, contentWidth,
					contentHeight);
		g.setFont(font);
		g.setColor(50, 50, 50);
		Point cursor = new Point(0, screenY + paddingY);
		for (int i = 0; i < items.size() && cursor.y <= y + height; i++) {
			if (items.elementAt(i) instanceof StringBuffer) {
				drawText(g, (StringBuffer) items.elementAt(i), cursor);
			} else if (items.elementAt(i) instanceof Image) {
				drawImage(g, (Image) items.elementAt(i), cursor);
			}
		}
		g.setColor(255, 0, 0);
	}

	public final void addText(String text) {
		appendText(text, 0);
	}

	public final void appendText(String text, int rgb) {
		text = new StringBuffer().append((char) (rgb >> 8)).append((char) (rgb &
				0xFF)).append(text).toString();
		StringBuffer appended = new StringBuffer(text);
		items.addElement(appended);
		if (visible) {
			layoutText(appended, cursor);
			if (updateSize())
				parent.invalidate();
		}
		requestRepaint();
	}

	public final void appendImage(Image icon) {
		items.addElement(icon);
		if (visible) {
			layoutImage(icon, cursor);
			if (updateSize())
				parent.invalidate();
		}
		requestRepaint();
	}

	public final void setLineHeight(int height) {
		lineHeight = height;
		if (visible && updateSize())
			parent.invalidate();
		requestRepaint();
	}

	public final void setFont(Font font) {
		this.font = font;
		lineHeight = this.font.getHeight();
		needsLayout = true;
		if (visible) {
			updateSize();
			parent.invalidate();
		}
		requestRepaint();
	}

	public final void setMinSize(int minWidth, int minHeight) {
		this.minHeight = minHeight;
		this.minWidth = minWidth;
		if (visible && updateSize())
			parent.invalidate();
		requestRepaint();
	}

	public final boolean isEmpty() {
		if (items.size() == 0) {
			return true;
		}
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bi");
	}

	public static void staticSuperCleaningRoutine() {
	}

	public final void handlePointerPressed(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}
}
