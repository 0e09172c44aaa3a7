/*
 * Parse "Mail" object whose typed setters store a greeting id, the target's and sender's int ids,
 * and a pointer to the sending user under fixed column keys.
 */
package com.obsavik.util.parsedata;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

/** One greeting mail from a player to another, saved by ParseManager.SendMails. */
@ParseClassName("Mail")
public class PFMail extends ParseObject {
	/**
	 * These are the column names on the server; changing one writes to a different column.
	 */
	private static final String PARSE_MAIL_GREET_ID = "greet_id";
	private static final String PARSE_MAIL_TARGET_ID = "target_id";
	private static final String PARSE_MAIL_SENDER_ID = "sender_id";
	private static final String PARSE_MAIL_SENDER_PTR = "sender_ptr";

	public void setGreetID(int nGreetID) {
		put(PARSE_MAIL_GREET_ID, nGreetID);
	}

	public void setTargetID(int nTargetID) {
		put(PARSE_MAIL_TARGET_ID, nTargetID);
	}

	public void setSenderID(int nSenderID) {
		put(PARSE_MAIL_SENDER_ID, nSenderID);
	}

	public void setSenderPtr(ParseUser cSender) {
		put(PARSE_MAIL_SENDER_PTR, cSender);
	}
}
