package se.ralnora.cse.mdsd1415.banking.example;

import javax.xml.soap.SOAPException;

import se.ralnora.cse.mdsd1415.banking.customerRequires.CustomerRequires;

/**
 * Asks the bank whether a card is valid, then to charge a sum to it.
 * Arguments: ccNumber ccv expiryMonth expiryYear firstName lastName sum
 */
public class PaymentExample {

	public static void main(String[] args) throws SOAPException {
		CustomerRequires bank = CustomerRequires.instance();
		int expiryMonth = Integer.parseInt(args[2]);
		int expiryYear = Integer.parseInt(args[3]);
		System.out.println("isCreditCardValid: "
				+ bank.isCreditCardValid(args[0], args[1], expiryMonth, expiryYear, args[4], args[5]));
		System.out.println("makePayment: " + bank.makePayment(args[0], args[1], expiryMonth, expiryYear,
				args[4], args[5], Double.parseDouble(args[6])));
	}
}
