/*
 * Runs CustomerRequires against a local BankService that is started once before the tests and
 * stopped after them, with the system property bankservice.url set to its address; both tests rely
 * on card details that BankService loads from cards.txt.
 */
package se.ralnora.cse.mdsd1415.banking.customerRequires;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import se.ralnora.mdsd2014.bankservice.BankService;

public class CustomerRequiresTest {
	private static HttpServer bank;

	@BeforeClass
	public static void startBank() throws Exception {
		// Port 0 lets the system pick a free port, and the port actually bound is read back to
		// build the URL.
		bank = BankService.start(0);
		System.setProperty("bankservice.url", "http://127.0.0.1:" + bank.getAddress().getPort()
				+ "/bankservice/BankService");
	}

	@AfterClass
	public static void stopBank() {
		bank.stop(0);
	}

	@Test
	public void cardIsValidOnlyWhenEveryFieldMatches() throws Exception {
		CustomerRequires client = CustomerRequires.instance();
		assertTrue(client.isCreditCardValid("4556737586899855", "123", 12, 2030, "Anna", "Andersson"));
		// Only the ccv differs from the call above, so a single wrong field is enough to fail
		// validation.
		assertFalse(client.isCreditCardValid("4556737586899855", "124", 12, 2030, "Anna", "Andersson"));
	}

	@Test
	public void paymentIsDrawnFromTheBalance() throws Exception {
		CustomerRequires client = CustomerRequires.instance();
		assertTrue(client.makePayment("5105105105105105", "456", 6, 2029, "Erik", "Svensson", 60));
		// Repeating the same payment of 60 is expected to fail, which holds only if this card's
		// balance on file is at least 60 and below 120.
		assertFalse(client.makePayment("5105105105105105", "456", 6, 2029, "Erik", "Svensson", 60));
	}
}
