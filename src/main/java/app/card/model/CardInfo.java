/*
 * Builds a card snapshot from a stream of name-value pairs. applyNvp is called once per pair and
 * either sets a field, writes into the purse, top-up or BCF holders, or passes ticket and
 * transaction keys to helpers that group them into records. finalizeRecords then checks that the
 * read completed, a serial number arrived and display is on, computes each pass's validity and
 * sorts the passes. getStatus and hasFreeSlot derive display state from what has been collected.
 */
package app.card.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

import app.cardflow.CardDateUtils;
import app.logging.Logger;
import app.nvp.NameValuePair;

public class CardInfo implements Serializable {

	public enum CardStatus {
		inactive,
		qualifying,
		active
	}
	public enum PurseBlockStatus {
		Unblocked,
		Blocked,
		Disabled
	}

	/**
	 * Each constant carries the numeric code of the REGISTERED_EMAIL_STATUS pair, though applyNvp
	 * matches the incoming text directly rather than calling getCode.
	 */
	public enum RegistrationStatus {
		UNREGISTERED(1),
		REGISTERED(0),
		PENDING_ACT(2),
		DELETED(3);

		private final int code ;
		private RegistrationStatus(int code){
			this.code = code;
		}
		public int getCode() {
			return this.code ;
		}
	}
	//Card fields
	public String cardIssueDate;
	public boolean hasStoredPassCode = false;
	public String pcSuffix = null;
	public String cardBlockReason;
	public Boolean cardBlocked = false;
	public boolean readComplete;
	public String registeredEmail;
	public RegistrationStatus registrationStatus;
	public PurseBlockStatus purseBlockStatus;
	public String purseBlockReason;
	public boolean cardExpired = false;
	public boolean display =false;
	public int cardExpiryDays;
	public int cardExpiryMajorWarning;
	public int cardExpiryMinorWarning;
	public String cardExpiryDateText;
	public String cardExpiryDisplay;
	public Boolean topUpDisabled;
	public String autoTopUpStatus;
	public String autoTopUpAmount;
	public boolean hasFreeProductSlot;

	//Product log cyclicity
	public int productEventLogMapCyclic=0;

	//Purse fields
	public PurseDetails purseDetails;

	//BCF
	public TfiInfo bcfStatus;
    public CardBalance lastTopUp;
    public CardBalance topUpRecord;
    public ArrayList<Pass> ticketRecords;
    public ArrayList<Transaction> transactionRecords;

    /**
     * The BCF values start null, so getStatus reports inactive until all three BCF pairs have been
     * applied; the purse and top-up holders exist from here so applyNvp can write into them
     * without null checks.
     */
    public CardInfo(){
		cardBlocked = false;
		cardBlockReason = null;
		readComplete = false;
		bcfStatus = new TfiInfo(null, null, null);
		registeredEmail = null;
		registrationStatus = null;
		purseBlockStatus = PurseBlockStatus.Unblocked;
		purseBlockReason = null;
		cardExpired = false;
		display = false;
		hasFreeProductSlot = true;
		cardExpiryDateText = null;
		cardExpiryDisplay = null;
		topUpDisabled = false;
		purseDetails = new PurseDetails();
		lastTopUp = new CardBalance();
		topUpRecord = new CardBalance();
		ticketRecords = new ArrayList();
		transactionRecords = new ArrayList();
    }

	/**
	 * The record id is the last underscore-separated token before the first colon, e.g.
	 * PREFIX_3:FIELD gives 3, and a non-numeric token throws NumberFormatException. Every pass
	 * with that id gets the update; if none matches, a new Pass is created, updated and appended,
	 * so the fields of one id build up a single record.
	 */
	private void addTicketNvp(NameValuePair nvp){
		String[] parts = nvp.getName().split(":");
		String[] idParts = parts[0].split("_");
		Integer recordID = 0;
		if (idParts.length>0){
			recordID = Integer.parseInt(idParts[idParts.length-1]);
			boolean found = false;
			for(Object o: ticketRecords){
				Pass t = (Pass)o;
				if (t.ticketId == recordID){
					found = true;
					t.applyUpdate(nvp);
				}
			}
			if (!found){
				Pass t = new Pass(recordID);
				t.applyUpdate(nvp);
				ticketRecords.add(t);
			}

		}
	}

	/**
	 * Same id extraction and merge as addTicketNvp, applied to the transaction list, with each
	 * pair logged under its name first.
	 */
	private void addTransactionNvp(NameValuePair nvp){
		Logger.tag("TransHistory NVP:" + nvp.getName()).log(nvp.getValue());
		String[] parts = nvp.getName().split(":");
		String[] idParts = parts[0].split("_");
		Integer recordID = 0;
		if (idParts.length>0){
			recordID = Integer.parseInt(idParts[idParts.length-1]);
			boolean found = false;
			for(Transaction t : transactionRecords){
				if (t.recordId == recordID){
					found = true;
					t.applyUpdate(nvp);
				}
			}
			if (!found){
				Transaction t = new Transaction(recordID);
				t.applyUpdate(nvp);
				transactionRecords.add(t);
			}

		}
	}

	/**
	 * All three BCF values must be present. With isActive true, a fare remaining above 0 gives
	 * qualifying and 0 or less gives active, e.g. fare 150 gives qualifying and fare 0 gives
	 * active; isActive false always gives inactive.
	 */
	public CardStatus getStatus(){
		if (bcfStatus.getIsActive()==null || bcfStatus.getSecondsRemaining()==null || bcfStatus.getFareRemaining() == null){
			return CardStatus.inactive;
		}
		if (bcfStatus.getIsActive()){
			if (bcfStatus.getFareRemaining()>0){
				return CardStatus.qualifying;
			} else {
				return CardStatus.active;
			}
		} else {
			return  CardStatus.inactive;
		}
	}

	/**
	 * Fewer than 5 passes always means a free slot; at 5 or more the HAS_FREE_PRODUCT_SLOT flag
	 * decides, and it defaults to true.
	 */
	public boolean hasFreeSlot(){
		boolean to_return = false;
		if (this.ticketRecords.size() < 5){
			to_return = true;
		}else {
			to_return = hasFreeProductSlot;
		}
		return to_return;

	}

	/**
	 * Returns false and leaves the list untouched unless the read is complete, the serial number
	 * is non-empty and DISPLAY was true.
	 */
	public boolean finalizeRecords(){
		if (this.readComplete && !this.purseDetails.getCardNumber().equals("") && this.display){
			for (Object o : ticketRecords){
				Pass t = (Pass)o;
				GregorianCalendar g = new GregorianCalendar();
				t.computeValidity(g);
			}
			// Sorts in place by Pass.compareTo, so callers reading ticketRecords afterwards see
			// the sorted order.
			Collections.sort(this.ticketRecords, new Comparator() {
				public int compare(Object o1, Object o2) {
					Pass p1 = (Pass)o1;
					Pass p2 = (Pass)o2;
					return p1.compareTo(p2);
				}
			});
			return true;
		} else{
			return false;
		}
	}

	/**
	 * cardBlocked, cardExpired, readComplete and hasStoredPassCode are only ever set to true here,
	 * so once set they stay true for the life of this object.
	 */
	public void applyNvp(NameValuePair nvp) {
		switch (nvp.getName()) {
			case "CARD_ISSUE:CARD_ISSUE_DATE" -> cardIssueDate = nvp.getValue();

			case "CARD_STATUS:CARD_BLOCK_REASON" -> {
				cardBlockReason = nvp.getValue();
				// Any reason other than the exact text Unblocked marks the card blocked; the
				// reason text is kept either way.
				if (!nvp.getValue().equals("Unblocked")) {
					cardBlocked = true;
				}
			}

			case "CARD:CARD_SERIAL_NUMBER" -> {
				// The parse result is discarded; it makes a non-numeric serial throw
				// NumberFormatException before the purse is updated.
				Integer.parseInt(nvp.getValue());
				purseDetails.setCardSerialNumber(nvp.getValue());
			}

			case "REGISTERED_EMAIL" -> registeredEmail = nvp.getValue();

			case "PC_SUFFIX" -> pcSuffix = nvp.getValue();

			case "CARD_IS_EXPIRED" -> {
				if (nvp.getValue().equalsIgnoreCase("true")) {
					cardExpired = true;
				}
			}

			case "HAS_FREE_PRODUCT_SLOT" -> hasFreeProductSlot = Boolean.parseBoolean(nvp.getValue());

			case "READ_CLOMPLETE" -> {
				if (nvp.getValue().equalsIgnoreCase("true")) {
					readComplete = true;
				}
			}

			case "DISPLAY" -> display = Boolean.parseBoolean(nvp.getValue());

			case "CARD_EXPIRY_DATE" -> {
				cardExpiryDateText = nvp.getValue();
				cardExpiryDisplay = CardDateUtils.formatForDisplay(cardExpiryDateText);
				cardExpiryDays = CardDateUtils.daysUntil(CardDateUtils.parseDate(cardExpiryDateText));
			}

			case "CARD_EXPIRY_MAJOR_WARNING" -> cardExpiryMajorWarning = Integer.parseInt(nvp.getValue());

			case "CARD_EXPIRY_MINOR_WARNING" -> cardExpiryMinorWarning = Integer.parseInt(nvp.getValue());

			case "PURSE_STATUS:PURSE_BALANCE" -> {
				Integer.parseInt(nvp.getValue());
				purseDetails.setBalance(nvp.getValue());
			}

			case "MAXIMUM_TOP_UP_PERMITTED" -> purseDetails.setMaximumTopUp(Integer.parseInt(nvp.getValue()));

			case "TOP_UP_DISABLED" -> topUpDisabled = Boolean.parseBoolean( nvp.getValue() );

			case "PURSE:PURSE_AUTO_TOP_UP_AMOUNT" -> autoTopUpAmount = nvp.getValue();

			case "HAS_STORED_PASS_CODE" -> {
				if (nvp.getValue().equalsIgnoreCase("true")) {
					hasStoredPassCode = true;
				}
			}

			case "PURSE_STATUS:PURSE_BLOCK_REASON" -> {
				purseBlockReason = nvp.getValue();
				// Exact matches only: Unblocked and Disabled map to their constants, and every
				// other reason, including differently cased text, maps to Blocked.
				if (nvp.getValue().equals("Unblocked")) {
					purseBlockStatus = PurseBlockStatus.Unblocked;
				} else {
					if (nvp.getValue().equals("Disabled")) {
						purseBlockStatus = PurseBlockStatus.Disabled;
					} else {
						purseBlockStatus = PurseBlockStatus.Blocked;
					}
				}
			}

			case "REGISTERED_EMAIL_STATUS" -> {
				// Codes 0 to 3 match the enum's getCode values; any other text defaults to
				// UNREGISTERED.
				switch (nvp.getValue()) {
					case "0" -> registrationStatus = CardInfo.RegistrationStatus.REGISTERED;
					case "1" -> registrationStatus = CardInfo.RegistrationStatus.UNREGISTERED;
					case "2" -> registrationStatus = CardInfo.RegistrationStatus.PENDING_ACT;
					case "3" -> registrationStatus = CardInfo.RegistrationStatus.DELETED;
					default -> registrationStatus = CardInfo.RegistrationStatus.UNREGISTERED;
				}
			}

			case "CARD:CARD_PROFILE" -> purseDetails.setCardProfile(nvp.getValue());

			case "PURSE_STATUS:PURSE_AUTO_TOP_UP_ENABLED_FLAG" -> {
				String autoTopUpStatusValue = nvp.getValue();
				// Takes the word between the first '(' and the first ')' and lowercases all but
				// its first letter, e.g. a value ending in (ENABLED) becomes Enabled. Missing
				// brackets, or nothing between them, give Disabled.
				int startIndex = autoTopUpStatusValue.indexOf('(');
				int endIndex = autoTopUpStatusValue.indexOf(')');

				if (startIndex != -1 && endIndex != -1 && startIndex + 1 < endIndex) {
					String extractedStatus = autoTopUpStatusValue.substring(startIndex + 1, endIndex);
					autoTopUpStatus = extractedStatus.substring(0, 1)
							+ extractedStatus.substring(1).toLowerCase();
				} else {
					autoTopUpStatus = "Disabled";
				}
			}

			case "IS_BCF_ACTIVE" -> bcfStatus.setIsActive(Boolean.parseBoolean(nvp.getValue()));

			case "BCF_FARE_REMAINING" -> bcfStatus.setFareRemaining(Integer.parseInt(nvp.getValue()));

			case "BCF_TIME_REMAINING" -> bcfStatus.setSecondsRemaining(Integer.parseInt(nvp.getValue()));

			case "PURSE_LAST_TOP_UP:PURSE_TOP_UP_AMOUNT_1" -> lastTopUp.setAmountCents(nvp.getValue());

			case "PURSE_LAST_TOP_UP:PURSE_TOP_UP_DATE_TIME_1" -> lastTopUp.setDate(nvp.getValue());

			default -> {
				if (nvp.getName() != null) {
					// Ticket keys are matched first. The cyclic counter is tested before the
					// broader PRODUCT_EVENT_LOG check because its name also contains
					// PRODUCT_EVENT_LOG and would otherwise be taken as a transaction field. Names
					// matching none of these are ignored.
					if (!nvp.getName().contains("TICKET_DIRECTORY")
							&& !nvp.getName().contains("TICKET_STATUS")
							&& !nvp.getName().contains("TICKET_DEFINITION")
							&& !nvp.getName().contains("OPERATOR_TYPE")) {

						if (nvp.getName().contains("PRODUCT_EVENT_LOG_MAP_CYCLIC")) {
							productEventLogMapCyclic = Integer.parseInt(nvp.getValue());
						} else {
							if (nvp.getName().contains("PRODUCT_EVENT_LOG")
									|| nvp.getName().contains("TXN_HISTORY_EVENT_DESC_")) {
								addTransactionNvp(nvp);
							}
						}
					} else {
						addTicketNvp(nvp);
					}
				}
			}
		}
	}

}
