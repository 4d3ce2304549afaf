/*
 * A callback that receives the index of the item chosen in a ChoiceList.
 */
package unnamed;

/**
 * Told by a ChoiceList which item was chosen when the list closes on a confirm.
 */
public interface ItemListener {
	void onItemSelected(int index);
}
