/*
 * A horizontal strip of titled tabs above a content area, where only the active tab's component is
 * painted and receives input. addTab, removeTab and key or pointer presses all go through
 * setActiveTab, which deactivates the previous tab, notifies mainApp, activates the new one when
 * the bar is active and adjusts scrollOffset so the new tab is fully in view. paint and tabX lay
 * tabs out the same way, each one title width plus 16 wide starting at screenX plus scrollOffset,
 * so pointer hits line up with what is drawn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

import shm.mobile.shMessengerPlatinum.Main;

public final class TabBar extends Component {
	/**
	 * Pixels the first tab is shifted right from screenX; starts at 18 and can go negative when
	 * setActiveTab scrolls a later tab into view.
	 */
	private int scrollOffset;

	private Vector tabs = new Vector();

	private int selectedIndex;

	public Component activeTab;

	private Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Bold font height plus 2, at least 16, so a 12-pixel font still gives 16.
	 */
	private final int tabHeight = (boldFont.getHeight() + 2) < 16 ? 16 : (boldFont
			.getHeight() + 2);

	private Image background = null;

	public Main mainApp;

	static {
		MultiME.classLoaded("bm");
	}

	public TabBar(AppUi screen) {
		super(screen);
		scrollOffset = 18;
	}

	/**
	 * Returns the tab's width, title width plus 16 (8 pixels each side), which paint adds to move
	 * to the next tab.
	 */
	private int drawTab(Graphics g, Component item, int xPos) {
		int tabCornerSize = 8;
		Image tabImg;
		int titleWidth;
		if (item == activeTab) {
			g.setColor(Theme.activeTextColor);
			g.setFont(boldFont);
			titleWidth = boldFont.stringWidth(item.getTitle());
			tabImg = Theme.activeTabImage;
		} else {
			g.setColor(Theme.inactiveTextColor);
			g.setFont(normalFont);
			titleWidth = normalFont.stringWidth(item.getTitle());
			tabImg = Theme.inactiveTabImage;
		}
		// A 16 pixel high tab image is drawn as left edge, stretched middle and right edge.
		if (tabImg.getHeight() == 16) {
			int imageHeight = tabImg.getHeight();
			g.drawRegion(tabImg, 0, 0, tabCornerSize, imageHeight, Sprite.TRANS_NONE, xPos, y, Graphics.TOP
					| Graphics.LEFT);
			xPos += tabCornerSize;
			int remaining = titleWidth;
			while (remaining > 0) {
				// The middle region of the tab image is 48 pixels wide starting at x 8, so a wider
				// title repeats it: a 100-pixel title draws chunks of 48, 48 and 4. The right edge
				// is then taken from x 56, just past that region.
				int chunk = remaining > 48 ? 48 : remaining;
				g.drawRegion(tabImg, tabCornerSize, 0, chunk, imageHeight, Sprite.TRANS_NONE, xPos, y,
						Graphics.TOP | Graphics.LEFT);
				xPos += chunk;
				remaining -= chunk;
			}
			g.drawRegion(tabImg, 56, 0, tabCornerSize, imageHeight, Sprite.TRANS_NONE, xPos, y, Graphics.TOP | Graphics.LEFT);
			// Moves xPos back to the tab's left edge so the title below is drawn 8 pixels in.
			xPos -= titleWidth + tabCornerSize;
		} else {
			AppUi.drawBackground(g, tabImg, xPos, y, titleWidth + tabCornerSize * 2,
					tabHeight);
		}
		g.drawString(item.getTitle(), xPos + tabCornerSize, y + tabHeight - 1,
				Graphics.BOTTOM | Graphics.LEFT);
		return titleWidth + tabCornerSize * 2;
	}

	public final void paint(Graphics g) {
		if (!visible)
			return;
		g.setClip(x, y, width, height);
		if (background != null) {
			g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(Theme.tabBackgroundColor);
			g.fillRect(x, y + tabHeight, width, height - tabHeight);
		}
		g.setColor(Theme.dividerColor);
		g.drawLine(x, y + tabHeight - 1, width, y + tabHeight - 1);
		int xPos = screenX + scrollOffset;
		for (int i = 0; i < tabs.size(); i++) {
			Component item = (Component) tabs.elementAt(i);
			xPos += drawTab(g, item, xPos);
		}
		if (activeTab != null)
			activeTab.paint(g);
	}

	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		this.x = screenX = x;
		this.y = screenY = y;
		this.width = contentWidth = width;
		this.height = contentHeight = height;

		for (int i = 0; i < tabs.size(); i++)
			((Component) tabs.elementAt(i)).setBounds(x + 2, y + tabHeight + 2,
					width - 4, height - tabHeight - 4);
	}

	/**
	 * The active tab gets each key first, then the key listener; only keys neither consumes can
	 * switch tabs, -3 to the previous one and -4 to the next, stopping at either end.
	 */
	public final boolean handleKey(int key) {
		if (!active)
			return false;
		if (activeTab != null) {
			if (activeTab.handleKey(key))
				return true;
		}
		if (keyListener != null) {
			if (keyListener.handleSendKey(key))
				return true;
		}
		switch (key) {
		case -3:
			if (selectedIndex > 0) {
				selectedIndex--;
				selectTab(selectedIndex);
				return true;
			}
			return false;
		case -4:
			if (selectedIndex < tabs.size() - 1) {
				selectedIndex++;
				selectTab(selectedIndex);
				return true;
			}
			return false;
		}
		return false;
	}

	public final boolean handleKeyRelease(int key) {
		if (!active)
			return false;
		if (activeTab != null) {
			if (activeTab.handleKeyRelease(key))
				return true;
		}
		if (keyListener != null)
			if (keyListener.onKeyRelease())
				return true;
		return false;
	}

	public final void handlePointerPressed(int pointerX, int pointerY) {
		// A press right of the left inset and at or below the strip goes to the active tab when
		// there is one; other presses are taken as hits on the tab strip.
		if (activeTab != null
				&& pointerX >= this.x + 2
				&& pointerY >= this.y + tabHeight
				&& this.x <= this.x + width - 2
				&& this.y <= this.y + height - 2) {
			activeTab.handlePointerPressed(pointerX, pointerY);
			return;
		}
		int tabIndex = 0;
		Component tab = null;
		// Scans from the last tab for the first one whose left edge, scrolled as painted, is left of
		// pointerX. If none matches, nothing changes.
		for (tabIndex = tabs.size() - 1; tabIndex >= 0; tabIndex--) {
			tab = (Component) tabs.elementAt(tabIndex);
			if (pointerX > scrollOffset + tabX(tab))
				break;
		}
		// tabIndex is -1 only when there are no tabs or the pointer is left of every tab.
		if (tabIndex != -1)
			selectTab(tabIndex);
	}

	public final void pointerReleased(int pointerX, int pointerY) {
		if (activeTab != null)
			activeTab.pointerReleased(pointerX, pointerY);
	}

	/**
	 * Passes the active state on to the current tab. With no tab, activating moves the parent to
	 * the focus position instead.
	 */
	public final void setActive(boolean active) {
		this.active = active;
		if (activeTab != null)
			activeTab.setActive(active);
		if (activeTab == null && active && parent != null)
			parent.setPosition(focusX, focusY);
	}

	/**
	 * The left edge is screenX plus, for each earlier tab, its title width plus 16, in the font it
	 * is painted in (bold for the active tab). If item is absent, this returns the end of the strip.
	 */
	private int tabX(Component item) {
		int position = screenX;
		for (int i = 0; (i < tabs.size())
				&& ((Component) tabs.elementAt(i)) != item; i++) {
			position += (tabs.elementAt(i) == activeTab ? boldFont : normalFont)
					.stringWidth(((Component) tabs.elementAt(i)).getTitle()) + 16;
		}
		return position;
	}

	public final void addTab(Component item) {
		if (visible)
			item.setBounds(x + 2, y + tabHeight + 2, width - 4, height - tabHeight
					- 4);
		tabs.addElement(item);
		if (tabs.size() == 1) {
			setActiveTab(item);
		}
		requestRepaint();
	}

	public final void removeTab(int index) {
		tabs.removeElementAt(index);
		// Removing the last tab moves the selection back one; otherwise the index stays and the
		// tab that shifted into it becomes selected. With no tabs left, selectedIndex is -1 and no
		// tab is active.
		if (selectedIndex >= tabs.size())
			selectedIndex--;
		if (selectedIndex == -1) {
			activeTab = null;
			requestRepaint();
		} else
			selectTab(selectedIndex);
		System.gc();
	}

	public final Component getTab(int index) {
		return (Component) tabs.elementAt(index);
	}

	private void selectTab(int index) {
		setActiveTab((Component) tabs.elementAt(index));
	}

	public final void setActiveTab(Component item) {
		selectedIndex = tabs.indexOf(item);
		if (activeTab != null)
			activeTab.setActive(false);
		activeTab = item;
		if (mainApp != null) {
			// An exception from the callback is printed and swallowed, so the switch still
			// completes.
			try {
				mainApp.onTabActivated(activeTab);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (active) {
			activeTab.setActive(true);
		}
		// Scroll the tab strip so the selected tab is fully visible.
		int tabPosition = tabX(activeTab);
		// Measured in bold because the active tab is painted bold.
		int tabWidth = boldFont.stringWidth(activeTab.getTitle()) + 8 * 2;
		// With width 176, tabPosition 150 and tabWidth 40, an offset of 18 would end at 208, so it
		// becomes 176 - 40 - 150 - 1 = -15; the next check then pulls it right again only if the
		// left edge would fall left of screenX + 18.
		if (scrollOffset + tabPosition + tabWidth > width)
			scrollOffset = width - tabWidth - tabPosition - 1;
		if (scrollOffset + tabPosition < screenX + 18)
			scrollOffset = screenX + 18 - tabPosition;
		requestRepaint();
	}

	public final int indexOfTab(String name) {
		for (int i = 0; i < tabs.size(); i++) {
			if (((Component) tabs.elementAt(i)).getTitle().equals(name))
				return i;
		}
		return -1;
	}

	public final int getTabCount() {
		return tabs.size();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bm");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
