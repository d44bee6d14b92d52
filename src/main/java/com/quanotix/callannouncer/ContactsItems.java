package com.quanotix.callannouncer;

/**
 * One contact row with a selection flag.
 */
public class ContactsItems {
	String contactName = null, contactNumber = null;
	boolean selected = false;

	/**
	 * 
	 * @return contact name
	 */
	public String getContactName() {
		return contactName;
	}

	/**
	 * sets the contact name
	 * 
	 * @param contactname
	 */
	public void setContactName(String contactname) {
		this.contactName = contactname;
	}

	/**
	 * gets the contact number
	 * 
	 * @return contact number
	 */
	public String getContactNumber() {
		return contactNumber;
	}

	/**
	 * sets the contact nummber
	 */
	public void setContactNumber(String contactnumber) {
		this.contactNumber = contactnumber;
	}

	/**
	 * 
	 * @return contact selected or not selectd
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * 
	 * @param selected
	 * set the contact  selcted or not selcted
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * creates an item from the name, number and selected state
	 * 
	 * @param contactName
	 * @param contactNumber
	 * @param selected
	 */
	public ContactsItems(String contactName, String contactNumber, boolean selected) {
		this.contactName = contactName;
		this.contactNumber = contactNumber;
		this.selected = selected;
	}
}
