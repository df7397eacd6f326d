package se.ralnora.cse.dat216.project;

/**
 * An item in a shopping cart, as carried by a CartEvent.
 */
public class ShoppingItem {

}
