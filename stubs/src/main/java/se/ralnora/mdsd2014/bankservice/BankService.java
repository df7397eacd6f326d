/*
 * Stand-in for the bank's SOAP web service that CustomerRequires calls; the real bank can't be had here.
 * It serves isCreditCardValid and makePayment for the cards on file in cards.txt, on 127.0.0.1.
 */
package se.ralnora.mdsd2014.bankservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BankService implements HttpHandler {
	private static final String NAMESPACE = "http://bankservice.mdsd2014.ralnora.se/";
	private static final String[] FIELDS = { "ccNumber", "ccv", "expiryMonth", "expiryYear", "firstName", "lastName" };
	// card number -> its details as a line of the file, and what is left on it
	private final Map<String, String> cards = new HashMap<>();
	private final Map<String, Double> balances = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Bank web service stand-in at http://127.0.0.1:"
				+ server.getAddress().getPort() + "/bankservice/BankService");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/bankservice/BankService", new BankService());
		server.start();
		return server;
	}

	private BankService() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				BankService.class.getResourceAsStream("/cards.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] card = line.trim().split("\\s+");
				if (card.length == FIELDS.length + 1) {
					cards.put(card[0], String.join(" ", Arrays.copyOf(card, FIELDS.length)));
					balances.put(card[0], Double.parseDouble(card[FIELDS.length]));
				}
			}
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			MimeHeaders headers = new MimeHeaders();
			exchange.getRequestHeaders().forEach((name, values) -> values.forEach(v -> headers.addHeader(name, v)));
			Document call = MessageFactory.newInstance().createMessage(headers, exchange.getRequestBody())
					.getSOAPBody().extractContentAsDocument();
			String operation = call.getDocumentElement().getLocalName();
			if (!NAMESPACE.equals(call.getDocumentElement().getNamespaceURI())
					|| !operation.equals("isCreditCardValid") && !operation.equals("makePayment")) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String[] card = new String[FIELDS.length];
			for (int i = 0; i < FIELDS.length; i++)
				card[i] = call.getElementsByTagName(FIELDS[i]).item(0).getTextContent();
			boolean result = String.join(" ", card).equals(cards.get(card[0]));
			if (result && operation.equals("makePayment")) {
				double sum = Double.parseDouble(call.getElementsByTagName("sum").item(0).getTextContent());
				result = balances.get(card[0]) >= sum;
				if (result)
					balances.put(card[0], balances.get(card[0]) - sum);
			}
			SOAPMessage response = MessageFactory.newInstance().createMessage();
			response.getSOAPBody().addChildElement(operation + "Response", "S", NAMESPACE)
					.addChildElement("return").addTextNode("" + result);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				response.writeTo(out);
			}
		} catch (SOAPException e) {
			throw new IOException(e);
		}
	}
}
