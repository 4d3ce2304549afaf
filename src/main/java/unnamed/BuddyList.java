/*
 * Keeps groups and a presence table and turns them into list rows. Every change calls rebuild,
 * which clears the ItemList and adds a header row per group followed by its buddies with their
 * presence suffix. rebuild also records in rowBuddies which buddy each row shows. The static
 * defaultGroup and groupIndexOf read the most recently constructed list through current. rebuild,
 * paint and handleKey are synchronized on the list, so updates from the network thread and UI
 * events do not interleave.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import shm.mobile.shMessengerPlatinum.Main;

/**
 * The buddy list, tab 0 of the chat tabs: each group as a row followed by its buddies and their
 * presence. The fire key opens a chat with the selected buddy.
 */
public final class BuddyList extends ItemList {
	/** Presence codes as the server sends them: 0 online, 1 offline, 2 away, 3 busy. */
	public static final String[] STATUS_NAMES = { "online", "offline", "away", "busy" };
	/**
	 * The last BuddyList constructed. The static lookups give their empty-list answers while it is
	 * null.
	 */
	private static BuddyList current;

	/** Presence code of every listed buddy, by ID. */
	public Hashtable buddyTable = new Hashtable();
	private Vector groups = new Vector();
	// the buddy ID shown on each row, or null on a group row
	private Vector rowBuddies = new Vector();
	private final MenuCommand chatCommand = new MenuCommand(this, "Chat");
	private final MenuCommand addCommand = new MenuCommand(this, "Add friend...");
	private final MenuCommand groupCommand = new MenuCommand(this, "Group IM...");
	private final MenuCommand statusCommand = new MenuCommand(this, "Set status...");
	private final MenuCommand removeCommand = new MenuCommand(this, "Remove buddy");

	public BuddyList(Component parent) {
		super(parent);
		current = this;
		this.setTitle("Buddies");
		this.addCommand(this.chatCommand);
		this.addCommand(this.addCommand);
		this.addCommand(this.groupCommand);
		this.addCommand(this.statusCommand);
		this.addCommand(this.removeCommand);
		this.addCommand(Main.instance.settingsCommand);
		this.addCommand(Main.instance.signOutCommand);
		this.addCommand(Main.instance.exitCommand);
	}

	/** The group that accepted requests go to: the first one, or "Friends" when there is none. */
	public static String defaultGroup() {
		// With groups "Work" and "Home" this returns "Work"; with no groups, or no list yet, it
		// returns "Friends".
		return current == null || current.groups.isEmpty() ? "Friends" : ((BuddyGroup) current.groups.elementAt(0)).name;
	}

	public static int groupIndexOf(String group) {
		for (int i = 0; current != null && i < current.groups.size(); i++)
			if (((BuddyGroup) current.groups.elementAt(i)).name.equals(group))
				return i;
		return -1;
	}

	public final int addGroup(String group) {
		// groupIndexOf searches current's groups, so this relies on this list being current.
		int index = groupIndexOf(group);
		if (index == -1) {
			this.groups.addElement(new BuddyGroup(group));
			index = this.groups.size() - 1;
			// A new group shows as a header row straight away, even with no buddies.
			this.rebuild();
		}
		return index;
	}

	/** A buddy already listed only gets the new status; an unknown group index means the default group. */
	public final void addBuddy(int groupIndex, String buddy, int status) {
		// A buddy is placed in a group only the first time. A later call naming another group
		// leaves it where it is and only updates the status.
		if (this.buddyTable.get(buddy) == null) {
			if (groupIndex == -1)
				groupIndex = this.addGroup(defaultGroup());
			((BuddyGroup) this.groups.elementAt(groupIndex)).members.addElement(buddy);
		}
		this.buddyTable.put(buddy, new Integer(status));
		this.rebuild();
	}

	public final int getStatus(String buddy) {
		Integer status = (Integer) this.buddyTable.get(buddy);
		// -1 marks a buddy not on the list, which rebuild shows with no suffix.
		return status == null ? -1 : status.intValue();
	}

	public final void setOnline(String buddy) {
		this.setStatus(buddy, 0);
	}

	public final void setOffline(String buddy) {
		this.setStatus(buddy, 1);
	}

	public final void setAway(String buddy) {
		this.setStatus(buddy, 2);
	}

	public final void setBusy(String buddy) {
		this.setStatus(buddy, 3);
	}

	// only buddies on the list have a status
	private void setStatus(String buddy, int status) {
		if (this.buddyTable.get(buddy) != null) {
			this.buddyTable.put(buddy, new Integer(status));
			this.rebuild();
		}
	}

	public final void removeBuddy(String buddy) {
		this.buddyTable.remove(buddy);
		// The buddy is removed from every group, so no row for it survives the rebuild.
		for (int i = 0; i < this.groups.size(); i++)
			((BuddyGroup) this.groups.elementAt(i)).members.removeElement(buddy);
		this.rebuild();
	}

	/** Called once the server has sent the whole list: the first row is selected. */
	public final void onConnected() {
		this.rebuild();
		// After the rebuild the selection is forced to the top row, or to -1 for an empty list.
		this.selected = this.labels.size() > 0 ? 0 : -1;
		this.requestRepaint();
	}

	/** The network thread rebuilds the rows, so painting waits for a rebuild to finish. */
	public final synchronized void paint(Graphics g) {
		super.paint(g);
	}

	/** A key waits for a rebuild to finish, so that the row it selects is not put back. */
	public final synchronized boolean handleKey(int keyCode) {
		return super.handleKey(keyCode);
	}

	// lays the rows out again, keeping the selected row where it was
	private synchronized void rebuild() {
		// Example: if row 5 is selected and the rebuild leaves 4 rows, row 3, the last one,
		// becomes selected.
		int keep = this.selected;
		this.clear();
		this.rowBuddies.removeAllElements();
		for (int i = 0; i < this.groups.size(); i++) {
			BuddyGroup group = (BuddyGroup) this.groups.elementAt(i);
			this.add(group.name, null);
			this.rowBuddies.addElement(null);
			for (int j = 0; j < group.members.size(); j++) {
				String buddy = (String) group.members.elementAt(j);
				int status = this.getStatus(buddy);
				// Online (0) and unknown (-1) show the bare name. Other codes add their name, as "
				// bob (away)" for code 2.
				this.add("  " + buddy + (status > 0 ? " (" + STATUS_NAMES[status] + ")" : ""), null);
				this.rowBuddies.addElement(buddy);
			}
		}
		// with nothing selected before, the first row that add selected stays selected
		if (keep != -1)
			this.selected = keep < this.labels.size() ? keep : this.labels.size() - 1;
	}

	// the groups the forms offer: the default group while the list has none
	private Vector offeredGroups() {
		if (!this.groups.isEmpty())
			return this.groups;
		Vector groups = new Vector();
		groups.addElement(new BuddyGroup(defaultGroup()));
		return groups;
	}

	private String selectedBuddy() {
		// Null both when nothing is selected and on a group header row; commands treat that as
		// nothing to act on.
		return this.selected < 0 ? null : (String) this.rowBuddies.elementAt(this.selected);
	}

	public final void activateSelected() {
		String buddy = this.selectedBuddy();
		if (buddy != null)
			Main.chatTabs.setActiveTab(Main.getOrCreateChat(buddy));
	}

	public final void dispatchCommand(MenuCommand command) {
		String buddy = this.selectedBuddy();
		if (command.equals(this.chatCommand)) {
			this.activateSelected();
		} else if (command.equals(this.addCommand)) {
			Main.instance.showAddFriendForm(this.offeredGroups(), "");
		} else if (command.equals(this.groupCommand)) {
			Main.instance.showGroupMessageForm(this.offeredGroups());
		} else if (command.equals(this.statusCommand)) {
			Main.instance.showStatusChooser();
		} else if (command.equals(this.removeCommand) && buddy != null) {
			Main.removeBuddy(buddy);
			this.removeBuddy(buddy);
		}
	}
}
