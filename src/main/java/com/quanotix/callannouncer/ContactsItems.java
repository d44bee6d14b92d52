package com.quanotix.callannouncer;

/**
 * One contact row with a selection flag. getCode and setCode work on the contact name, and getName
 * and setName work on the number.
 */
public class ContactsItems {
	String contactName = null, contactNumber = null;
	boolean selected = false;

	/**
	 * 
	 * @return contact name
	 */
	public String getCode() {
		return contactName;
	}

	/**
	 * sets the contact name
	 * 
	 * @param contactname
	 */
	public void setCode(String contactname) {
		this.contactName = contactname;
	}

	/**
	 * gets the contact number
	 * 
	 * @return contact number
	 */
	public String getName() {
		return contactNumber;
	}

	/**
	 * sets the contact nummber
	 */
	public void setName(String contactnumber) {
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
	 * @param selcted
	 * set the contact  selcted or not selcted
	 */
	public void setSelected(boolean selcted) {
		this.selected = selcted;
	}

	/**
	 * creates an item from the code, name and selected state
	 * 
	 * @param code
	 * @param name
	 * @param selected
	 */
	public ContactsItems(String code, String name, boolean selected) {
		this.contactName = code;
		this.contactNumber = name;
		this.selected = selected;
	}
}
