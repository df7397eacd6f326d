/*
 * Event object carrying the affected shopping item and a flag marking an addition, both set after
 * construction.
 */
package se.ralnora.cse.dat216.project;

import java.util.EventObject;

public class CartEvent extends EventObject{

	private ShoppingItem shoppingItem;
	/**
	 * Stays false until setAddEvent is called.
	 */
	boolean addEvent;
	
	public void setShoppingItem(ShoppingItem s) {
		shoppingItem = s;
	}
	
	public ShoppingItem getShoppingItem() {
		return shoppingItem;
	}
	
	public void setAddEvent(boolean b) {
		addEvent = b;
	}
	
	public boolean isAddEvent() {
		return addEvent;
	}
	
	public CartEvent(Object source) {
		super(source);
	}
		

}
