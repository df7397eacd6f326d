/*
 * Checks that a CartEvent hands back the source, item and add flag it was given, and that a null
 * source is refused with IllegalArgumentException.
 */
package se.ralnora.cse.dat216.project;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CartEventTest {

	@Test
	public void carriesCartItemAndAdd() {
		Object cart = new Object();
		ShoppingItem item = new ShoppingItem();
		CartEvent event = new CartEvent(cart);
		event.setShoppingItem(item);
		event.setAddEvent(true);
		// assertSame compares identity, so the getters must return the very objects passed in.
		assertSame(cart, event.getSource());
		assertSame(item, event.getShoppingItem());
		assertTrue(event.isAddEvent());
	}

	@Test(expected = IllegalArgumentException.class)
	public void nullSourceIsRefused() {
		new CartEvent(null);
	}
}
