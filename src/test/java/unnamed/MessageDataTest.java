/*
 * Checks that MessageData.clear nulls the buffer and every reference field but keeps the numbers
 * type and count.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageDataTest {
	@Test
	public void clearDropsReferencesAndKeepsNumbers() {
		MessageData m = new MessageData();
		m.type = 2; m.count = 3;
		m.name = m.text = m.address = "x";
		m.items = new Attachment[1];
		m.handler = new MessageHandler() {};
		m.clear();
		// The buffer is never set here, so only its null after clear is checked.
		assertNull(m.buffer); assertNull(m.name); assertNull(m.text); assertNull(m.address);
		assertNull(m.items); assertNull(m.handler);
		assertEquals(2, m.type); assertEquals(3, m.count);
	}
}
