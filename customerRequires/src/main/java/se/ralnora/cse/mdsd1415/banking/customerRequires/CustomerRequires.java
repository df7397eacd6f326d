/*
 * Calls a remote bank service over SOAP to check a credit card and to make a payment, each
 * returning the service's yes/no answer. One shared instance holds a single connection, opened
 * when the instance is created and reused for every request. Both public methods build the request
 * the same way: an operation element in the "S" namespace, one unqualified child per argument
 * holding its text, a SOAPAction header, then a blocking call. The reply goes to
 * isSOAPResponseTrue, which looks for a "return" child of the matching response element.
 */
package se.ralnora.cse.mdsd1415.banking.customerRequires;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

public class CustomerRequires {
	private SOAPConnectionFactory soapConnectionFactory;
	private SOAPConnection soapConnection;
	/**
	 * Read once, when the single instance is created; setting the bankservice.url system property
	 * afterwards has no effect.
	 */
	private String serverURL = System.getProperty("bankservice.url", "http://bank-server.example:8080/bankservice/BankService");
	private static CustomerRequires instance;

	/**
	 * The first call creates the instance and opens the connection, and later calls return that
	 * same object. If the constructor throws, the field stays null and the next call tries again.
	 */
	public static CustomerRequires instance() throws SOAPException {
		if (instance == null)
			instance = new CustomerRequires();

		return instance;
	}

	/**
	 * Private, so instance() is the only way to get an object and only one connection is opened.
	 */
	private CustomerRequires() throws SOAPException {
		soapConnectionFactory = SOAPConnectionFactory.newInstance();
		soapConnection = soapConnectionFactory.createConnection();
	}

	// CustomerRequires interfaces
	public boolean isCreditCardValid(String ccNumber, String ccv,
			int expiryMonth, int expiryYear, String firstName, String lastName)
			throws SOAPException {
		MessageFactory messageFactory = MessageFactory.newInstance();
		javax.xml.soap.SOAPMessage soapMessage = messageFactory
				.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();

		// Must match the namespace that isSOAPResponseTrue searches, or every reply would be read
		// as false.
		String serverURI = "http://bankservice.mdsd2014.ralnora.se/";

		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("S", serverURI);

		// SOAP Body
		SOAPBody soapBody = envelope.getBody();
		SOAPElement soapBodyElem = soapBody.addChildElement(
				"isCreditCardValid", "S");
		// QNames without a namespace make the parameter elements unqualified, while the operation
		// element above carries the S prefix.
		QName ccNumberName = new QName("ccNumber");
		QName ccvName = new QName("ccv");
		QName expiryMonthName = new QName("expiryMonth");
		QName expiryYearName = new QName("expiryYear");
		QName firstNameName = new QName("firstName");
		QName lastNameName = new QName("lastName");

		SOAPElement ccNumberSymbol = soapBodyElem.addChildElement(ccNumberName);
		SOAPElement ccvSymbol = soapBodyElem.addChildElement(ccvName);
		SOAPElement expiryMonthSymbol = soapBodyElem
				.addChildElement(expiryMonthName);
		SOAPElement expiryYearSymbol = soapBodyElem
				.addChildElement(expiryYearName);
		SOAPElement firstNameSymbol = soapBodyElem
				.addChildElement(firstNameName);
		SOAPElement lastNameSymbol = soapBodyElem.addChildElement(lastNameName);

		ccNumberSymbol.addTextNode(ccNumber);
		ccvSymbol.addTextNode(ccv);
		// The int is written as plain decimal text, so month 3 becomes "3", not "03".
		expiryMonthSymbol.addTextNode("" + expiryMonth);
		expiryYearSymbol.addTextNode("" + expiryYear);
		firstNameSymbol.addTextNode(firstName);
		lastNameSymbol.addTextNode(lastName);

		MimeHeaders headers = soapMessage.getMimeHeaders();
		// The header value is the namespace plus the operation name. saveChanges writes the header
		// and the built body into the message and must come before the call.
		headers.addHeader("SOAPAction", serverURI + "isCreditCardValid");
		soapMessage.saveChanges();

		// Send request to server and store reply
		SOAPMessage soapResponse = soapConnection.call(soapMessage, serverURL);

		return isSOAPResponseTrue(soapResponse, "isCreditCardValidResponse");
	}

	public boolean makePayment(String ccNumber, String ccv,
			int expiryMonth, int expiryYear, String firstName, String lastName,
			double sum) throws SOAPException {
		MessageFactory messageFactory = MessageFactory.newInstance();
		javax.xml.soap.SOAPMessage soapMessage = messageFactory
				.createMessage();
		SOAPPart soapPart = soapMessage.getSOAPPart();

		String serverURI = "http://bankservice.mdsd2014.ralnora.se/";

		// SOAP Envelope
		SOAPEnvelope envelope = soapPart.getEnvelope();
		envelope.addNamespaceDeclaration("S", serverURI);

		// SOAP Body
		SOAPBody soapBody = envelope.getBody();
		SOAPElement soapBodyElem = soapBody.addChildElement("makePayment", "S");
		QName ccNumberName = new QName("ccNumber");
		QName ccvName = new QName("ccv");
		QName expiryMonthName = new QName("expiryMonth");
		QName expiryYearName = new QName("expiryYear");
		QName firstNameName = new QName("firstName");
		QName lastNameName = new QName("lastName");
		QName sumName = new QName("sum");

		SOAPElement ccNumberSymbol = soapBodyElem.addChildElement(ccNumberName);
		SOAPElement ccvSymbol = soapBodyElem.addChildElement(ccvName);
		SOAPElement expiryMonthSymbol = soapBodyElem
				.addChildElement(expiryMonthName);
		SOAPElement expiryYearSymbol = soapBodyElem
				.addChildElement(expiryYearName);
		SOAPElement firstNameSymbol = soapBodyElem
				.addChildElement(firstNameName);
		SOAPElement lastNameSymbol = soapBodyElem.addChildElement(lastNameName);
		SOAPElement sumSymbol = soapBodyElem.addChildElement(sumName);
		ccNumberSymbol.addTextNode(ccNumber);
		ccvSymbol.addTextNode(ccv);
		expiryMonthSymbol.addTextNode("" + expiryMonth);
		expiryYearSymbol.addTextNode("" + expiryYear);
		firstNameSymbol.addTextNode(firstName);
		lastNameSymbol.addTextNode(lastName);
		// String concatenation uses Double.toString, so 12.5 gives "12.5", 100 gives "100.0" and
		// 1e7 gives "1.0E7".
		sumSymbol.addTextNode("" + sum);

		MimeHeaders headers = soapMessage.getMimeHeaders();
		headers.addHeader("SOAPAction", serverURI + "makePayment");
		soapMessage.saveChanges();

		// Send request to server and store reply
		SOAPMessage soapResponse = soapConnection.call(soapMessage, serverURL);

		// The service's reply element is the operation name with "Response" appended.
		return isSOAPResponseTrue(soapResponse, "makePaymentResponse");
	}

	// Output
	private void printSOAPResponse(SOAPMessage soapResponse,
			String responseMessageIdentifier) throws Exception {
		// A Transformer with no stylesheet copies the whole reply envelope unchanged to standard
		// output. The method then prints each matching response element and the text of its
		// "return" children.
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		Source sourceContent = soapResponse.getSOAPPart().getContent();
		System.out.print("\nResponse SOAP Message = ");
		StreamResult result = new StreamResult(System.out);
		transformer.transform(sourceContent, result);

		SOAPBody body = soapResponse.getSOAPBody();

		Iterator<?> iter = body.getChildElements(new QName(
				"http://bankservice.mdsd2014.ralnora.se/",
				responseMessageIdentifier)); // iterator only gives the
		// children

		System.out.println("\nStart iteration");
		while (iter.hasNext()) {
			SOAPElement current = (SOAPElement) iter.next();
			System.out.print("Element: ");
			System.out.println(current.getNodeName() + "\n"
					+ current.getNamespaceURI());

			Iterator<?> localIter = current.getChildElements(new QName(
					"return"));

			while (localIter.hasNext()) {
				SOAPElement currentLocal = (SOAPElement) localIter.next();
				System.out.print("LocalElement: ");
				System.out.println(currentLocal.getTextContent());
			}
		}
		System.out.println("End iteration");
	}

	/**
	 * Returns true as soon as any response element with this local name, in the service namespace,
	 * has a "return" child whose text is exactly "true". The match is case-sensitive, so "TRUE" or
	 * " true" yield false. A reply without such elements also yields false, and so does a
	 * SOAPException while reading the body.
	 */
	private boolean isSOAPResponseTrue(SOAPMessage soapResponse,
			String responseMessageIdentifier) {

		try {
			SOAPBody body = soapResponse.getSOAPBody();

			Iterator<?> iter = body.getChildElements(new QName(
					"http://bankservice.mdsd2014.ralnora.se/",
					responseMessageIdentifier)); // iterator only gives the
													// children

			while (iter.hasNext()) {
				SOAPElement current = (SOAPElement) iter.next();

				Iterator<?> localIter = current
						.getChildElements(new QName("return"));

				while (localIter.hasNext()) {
					SOAPElement currentLocal = (SOAPElement) localIter.next();
					if (currentLocal.getTextContent().equals("true")) {
						return true;
					}
				}
			}
		} catch (SOAPException e) {
			return false;
		}
		return false;
	}
}
